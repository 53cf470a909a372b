/*
 * Owns one CardContext, created at construction; getSession and both add methods all act on that
 * same instance.
 */
package unnamed;

public class SessionHolder
{
    private CardContext session = null;

    public SessionHolder() {
        session = new CardContext();        // initialize the session
    }

    public CardContext getSession() {
        return session;
    }

    public void addEventListener(final CardLogger eventListener)
    {
        session.add(eventListener);
    }

    public void addTagListener(final CardTransport tagListener)
    {
        session.add(tagListener);
    }
}
