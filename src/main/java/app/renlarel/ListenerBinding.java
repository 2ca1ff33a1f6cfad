/*
 * Pairs a WordSuggestHelper with its SuggestHost as a WordRepository. The shown class only stores
 * the two references.
 */
package app.renlarel;

public final class ListenerBinding implements WordSuggestHelper.WordLiveData.WordRepository {
    public final WordSuggestHelper owner;
    public final WordSuggestHelper.SuggestHost listener;

    public ListenerBinding(WordSuggestHelper owner, WordSuggestHelper.SuggestHost listener) {
        this.owner = owner;
        this.listener = listener;
    }
}
