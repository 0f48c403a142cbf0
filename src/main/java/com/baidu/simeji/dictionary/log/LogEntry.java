package com.baidu.simeji.dictionary.log;

/**
 * Log Model Entry Class. All the sub-items should inherit this class and
 * override toString() function for the JSON Model.
 */
abstract public class LogEntry {

}
