package ads.binder;

/**
 * Listener for loaded custom template ads that passes them to its dispatcher.
 */
public final class CustomTemplateHolder extends CustomTemplateLoadedListenerStub {
    final CustomTemplateDispatcher dispatcher;

    public CustomTemplateHolder(CustomTemplateDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
