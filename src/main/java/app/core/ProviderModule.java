package app.core;

/** The root of the in-app update component: provides the app context of its initializer. */
public final class ProviderModule implements InstanceProvider {
    public final EmojiExecutorInitializer initializer;

    public ProviderModule(EmojiExecutorInitializer initializer) {
        this.initializer = initializer;
    }

    /** The app context the component is built for. */
    @Override
    public Object get() {
        return initializer.context;
    }
}
