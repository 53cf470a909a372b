/*
 * Abstract SLIX-based tag that also implements aUx; its constructor only passes its arguments to
 * the superclass.
 */
package unnamed;

import com.nxp.nfclib.icode.aUx;

abstract class AbstractSliLTag extends AbstractSlixTag implements aUx {
    public AbstractSliLTag(CardContext cardContext, TagInfo tagInfo) {
        super(cardContext, tagInfo);
    }
}
