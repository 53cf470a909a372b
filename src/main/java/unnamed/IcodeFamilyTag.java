package unnamed;

/**
* Functionality common to all tags
*
*/
public interface IcodeFamilyTag {
	/**
	 * Raw data object of the tag.
	 */
	CardConnection getTagData();
  /**
   * Family member this tag was set to.
   */
  IcodeTag.IcodeType getTagType() ;
}
