package unnamed;

/**
 * Base of the Glide models that two strings name: two models of one class with equal strings are
 * the same image. A null string counts as "".
 */
public abstract class TwoKeyModel {

    protected abstract String first();

    protected abstract String second();

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TwoKeyModel other = (TwoKeyModel) obj;
        return first().equals(other.first()) && second().equals(other.second());
    }

    @Override
    public int hashCode() {
        return 31 * first().hashCode() + second().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + first() + ", " + second() + "}";
    }
}
