/*
 * Package-private marker interface extending aUx without adding members.
 */
package unnamed;

import com.nxp.nfclib.icode.aUx;

interface SliFamily extends aUx{

}
