package app.core;

/** The root of the in-app update component: the initializer that holds the app context. */
public final class ProviderModule {
    public final EmojiExecutorInitializer initializer;

    public ProviderModule(EmojiExecutorInitializer initializer) {
        this.initializer = initializer;
    }
}
