package app.context.registry;

import app.context.ImeContext;

/**
 * Keeps the context of the current input method service for code outside the service.
 */
public final class ImeContextRegistry {

    private static final ImeContextRegistry INSTANCE = new ImeContextRegistry();

    public volatile ImeContext imeContext;

    private ImeContextRegistry() {
    }

    public static ImeContextRegistry getInstance() {
        return INSTANCE;
    }
}
