package unnamed;

import java.io.Serializable;

/**
 * A customer of the enterprise's customer directory. sex holds the shown text (男/女); authority
 * or type "M" marks a manager entry; privType is the server's privilege type of the entry.
 */
public class Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	public String clientId;
	public String name;
	public String nickname;
	public String sex;
	public String mobile;
	public String officePhone;
	public String email;
	public String deptId;
	public String enterCode;
	public String privType;
	public String authority;
	public String type;
}
