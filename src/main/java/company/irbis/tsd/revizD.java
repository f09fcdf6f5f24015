package company.irbis.tsd;

/**
 * Lines of a revision: prihodD, except that new lines are added on the revision's scanning screen.
 */
public class revizD extends prihodD {

    @Override
    public Class<?> getAddClass() {
        return reviz.class;
    }
}
