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
  /** The items of the group; the same list as getSources. */
  public List<BlogItem> getBlogs() {
    return this.sources;
  }
  public void setItems(List<BlogItem> items) {
    this.sources = items;
  }
  /** The date label shown over the group (today, yesterday or a date); kept as the group id. */
  public void setLabel(String label) {
    this.groupId = label;
  }
  /** The time of the newest item, the key groups sort on; kept as the group name. */
  public void setTime(String time) {
    this.groupName = time;
  }
  public void setDate(String date) {
    setTime(date);
  }
  public String getDate() {
    return this.groupName;
  }
}
