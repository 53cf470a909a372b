package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of items and groups; both lists start empty until replaced.
 */
public class BlogPage
  implements Serializable
{
  /**
   * Set through setCursor; no getter is shown.
   */
  protected String cursor;
  private List<BlogItem> sources = new ArrayList<BlogItem>();
  private ArrayList<BlogGroup> groups = new ArrayList<BlogGroup>();

  public ArrayList<BlogGroup> getGroups()
  {
    return this.groups;
  }
  public void setGroups(ArrayList<BlogGroup> groups) {
    this.groups = groups;
  }
  public List<BlogItem> getSources() {
    return this.sources;
  }
  public void setSourcesList(List<BlogItem> sources) {
    this.sources = sources;
  }
  /** Same as setItems: a list of groups or of items. */
  public void setList(List list) {
    setItems(list);
  }
  /**
   * The page's content: a list of groups becomes the groups, any other list the items
   * (getSources).
   */
  @SuppressWarnings("unchecked")
  public void setItems(List items) {
    if (items != null && !items.isEmpty() && items.get(0) instanceof BlogGroup) {
      this.groups = new ArrayList<BlogGroup>(items);
    } else {
      this.sources = items == null ? new ArrayList<BlogItem>() : items;
    }
  }
  /** The name the page is stored under in the local cache. */
  private String cacheKey;
  public void setCacheKey(String cacheKey) {
    this.cacheKey = cacheKey;
  }
  public void setCursor(String cursor) {
    this.cursor = cursor;
  }
}
