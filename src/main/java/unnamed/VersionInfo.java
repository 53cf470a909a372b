/*
 * Serializable record of one server version, filled tag by tag by VersionCheckRequest and passed
 * by UpdateManager as an Intent extra. The fields are plain strings with no validation, and
 * UpdateManager treats enforce "1" as a mandatory update.
 */
package unnamed;

import java.io.Serializable;

public class VersionInfo implements Serializable
{
    private String version;

    private String updateUrl;

    private String date;

    private String description;

    private String enforce;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getUpdateUrl()
    {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl)
    {
        this.updateUrl = updateUrl;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getDescription()
    {

        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getEnforce()
    {
        return enforce;
    }

    public void setEnforce(String enforce)
    {
        this.enforce = enforce;
    }

    @Override
    public String toString()
    {
        return "VersionInfo [version=" + version + ", updateUrl=" + updateUrl + ", versionDate=" + date
                + ", description=" + description + ", isEnforce=" + enforce + "]";
    }

    /**
     * 判断是否是新版本
     * @param cuVersion
     * @param otVersion
     * @return
     * true 新版本
     * false 不是新版
     */
	public static boolean isNewerVersion(String cuVersion, String otVersion)
	{
        // Compares the dot-separated parts as integers from left to right and stops at the first
        // difference. Example: "1.2.9" against "1.10" returns true, because 10 > 9. When every
        // shared part matches, a longer otVersion counts as newer ("1.2" against "1.2.1"), and an
        // equal or shorter one does not.
        boolean flag = false;
		try 
		{
			String[] cVersion = cuVersion.split("\\.");
			String[] oVersion = otVersion.split("\\.");

			int cLength = cVersion.length;
			int oLength = oVersion.length;
			for (int i = 0; i < oLength; i++)
			{
				if (i > (cLength - 1))
				{
                    flag = true;
					break;
				}
				// A part that is not a whole number throws here. flag is still false whenever this
				// throws, so such input returns false.
				int c_app = Integer.parseInt(cVersion[i]);
				int o_server = Integer.parseInt(oVersion[i]);
				if (o_server > c_app)
				{
                    flag =  true;
					break;
				}
				if (o_server < c_app)
				{
					break;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return flag;
	}
}
