package unnamed;

/**
* Functionality common to all tags
*
*/
public interface Tag2 {
	/**
	 * Raw data object of the tag.
	 */
	Card2 getTagData();
  /**
   * Family member this tag was set to.
   */
  IcodeTag.IcodeType getTagType() ;
}
