package com.zalbetia.plutus.business.data.sug;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the fallback sponsored-
 * suggestion session. Like {@link DefaultSugHandler}, it accepts no editor, so no session starts.
 */
public final class FallbackSugHandler extends DefaultSugHandler {
}
