/*
 * Public marker interface extending aUx without adding members.
 */
package unnamed;

import com.nxp.nfclib.icode.aUx;

public interface SliLTagType extends aUx{}
