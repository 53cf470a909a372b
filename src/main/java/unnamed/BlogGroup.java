package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of items; the list starts empty, not null, until setSources replaces it.
 */
public class BlogGroup
  implements Serializable
{
  private String groupId;
  private String groupName;
  private List<BlogItem> sources = new ArrayList<BlogItem>();

  public String getGroupName()
  {
    return this.groupName;
  }
  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }
  public String getGroupId() {
    return this.groupId;
  }
  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }
  public List<BlogItem> getSources() {
    return this.sources;
  }
  public void setSources(List<BlogItem> sources) {
    this.sources = sources;
  }
}
