package unnamed;

/**
 * The ratings of an app: the average grade and how many gave each number of stars.
 */
public class AppGradeStats {
    public String avgGrade = "0";
    public int totalNum;
    public int fiveStarNum;
    public int fourStarNum;
    public int threeStarNum;
    public int twoStarNum;
    public int oneStarNum;
}
