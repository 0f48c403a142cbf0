package app.context;

import android.content.Context;
import android.inputmethodservice.InputMethodService;

/**
 * The context of the running input method service, created in its onCreate.
 */
public final class ImeContext {

    public final InputMethodService service;
    public final Context context;

    public ImeContext(InputMethodService service) {
        this.service = service;
        this.context = service;
    }
}
