/*
 * Marker interface that adds nothing to NtagTagCrypto; Ntag212Tag implements it.
 */
package unnamed;

interface TagAccess extends NtagTagCrypto
{

}
