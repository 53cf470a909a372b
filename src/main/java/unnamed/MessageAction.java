/*
 * Base type for a tappable message that supplies a title, fills a view and handles clicks; being
 * Serializable lets subclasses travel in an Intent.
 */
package unnamed;

import android.view.View;

import java.io.Serializable;

public abstract class MessageAction implements Serializable
{
    public abstract String getTitle();
    public abstract void bindView(View view);
    public abstract void onClick(View view);
}
