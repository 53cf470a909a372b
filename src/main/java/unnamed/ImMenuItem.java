/*
 * Plain holder for a menu entry's label and value, plus an index and offset read and set through
 * accessors.
 */
package unnamed;

public class ImMenuItem {
  public String label;
  public String value;
  private int index;
  private int offset ;

  public int getIndex(){
    return index;
  }

  public void setIndex(int index){
    this.index = index;
  }

  public int getOffset(){
    return offset;
  }

  public void setOffset(int offset){
    this.offset = offset;
  }
}
