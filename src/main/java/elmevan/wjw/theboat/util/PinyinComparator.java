package elmevan.wjw.theboat.util;

import java.util.Comparator;

import elmevan.wjw.theboat.entity.PersonBean;

/**
 * Orders car brands by their index letter (PersonBean.getLetter(), "A" to "Z"). "#" and a missing
 * letter go last.
 */
public class PinyinComparator implements Comparator<PersonBean> {

    @Override
    public int compare(PersonBean o1, PersonBean o2) {
        String l1 = letterOf(o1);
        String l2 = letterOf(o2);
        if (l1.equals(l2)) {
            return 0;
        }
        if (l1.equals("#")) {
            return 1;
        }
        if (l2.equals("#")) {
            return -1;
        }
        return l1.compareTo(l2);
    }

    private static String letterOf(PersonBean bean) {
        String letter = bean.getLetter();
        if (letter == null || letter.length() == 0) {
            return "#";
        }
        return letter.toUpperCase();
    }
}
