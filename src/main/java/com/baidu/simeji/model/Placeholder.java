/*
 * Empty final class with no fields or methods.
 */
package com.baidu.simeji.model;

public final class Placeholder {
}
