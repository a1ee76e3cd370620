/*
 * Wraps a font fetch so it can run on an executor: call passes the authority, context, request and
 * timeout to FontFetcher.fetch. Kind 0 lets any failure reach the caller, while any other kind
 * turns a thrown failure into a FontResult with code -3.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.Callable;

public final class FontRequestCallable implements Callable {
    public final int kind;
    public final String authority;
    public final Context context;
    public final FontQuery request;
    public final int timeoutMs;

    public FontRequestCallable(String authority, Context context, FontQuery request, int timeoutMs, int kind) {
        this.kind = kind;
        this.authority = authority;
        this.context = context;
        this.request = request;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                return FontFetcher.fetch(this.authority, this.context, this.request, this.timeoutMs);
            default:
                try {
                    return FontFetcher.fetch(this.authority, this.context, this.request, this.timeoutMs);
                } catch (Throwable unused) {
                    return new FontResult(-3);
                }
        }
    }
}
