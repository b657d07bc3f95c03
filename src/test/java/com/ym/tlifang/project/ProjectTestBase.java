package com.ym.tlifang.project;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.Constants;
import com.ym.tlifang.user.User;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Rows the project and task tests make for themselves, and look-ups of what the services wrote.
 */
public abstract class ProjectTestBase extends BaseTest {

    protected static final String CN = "CN";

    protected User user(String prefix) {
        User user = new User();
        user.setName(unique(prefix));
        user.setId(insert("insert into tlf_user (name, login_count, create_date, del_flag) values (?, 0, now(), 0)", user.getName()));
        return user;
    }

    /** A project of the company; the first member owns it (type 1), the others are ordinary (type 3). */
    protected long project(Long companyId, User... members) {
        long id = insert("insert into tlf_project (name, company_id, owner_id, status, create_date, del_flag) values (?, ?, ?, '0', now(), 0)",
                unique("p"), companyId, members.length == 0 ? null : members[0].getId());
        for (User member : members) {
            insert("insert into tlf_project_user (user_id, company_id, project_id, type, status, create_date, del_flag) values (?, ?, ?, ?, '0', now(), 0)",
                    member.getId(), companyId, id, member == members[0] ? "1" : "3");
        }
        return id;
    }

    protected static long company() {
        return 900000000L + System.nanoTime() % 100000000L;
    }

    protected static Date days(int n) {
        return new Date(System.currentTimeMillis() + n * 86400000L);
    }

    /** The first column of the first row, or null. */
    protected String one(String sql, Object... args) {
        List<String> rows = jdbc.queryForList(sql, String.class, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The user's live role in the project, or null. */
    protected String role(User user, long project) {
        return one("select type from tlf_project_user where user_id = ? and project_id = ? and del_flag = 0", user.getId(), project);
    }

    protected int notices(User user, Constants.NoticeType type) {
        return count("select count(*) from tlf_notice where user_id = ? and type = ?", user.getId(), type.getType());
    }

    @SafeVarargs
    protected static <T> List<T> list(T... items) {
        return Arrays.asList(items);
    }
}
