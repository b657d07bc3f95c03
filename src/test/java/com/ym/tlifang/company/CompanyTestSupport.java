/*
 * Base for the company tests: it reaches the company, member, relation and position services
 * through dubbo(...), builds users, companies, members and department models with unique names,
 * and wraps JDBC reads and ResultModel checks. newCompany goes through createCompany, so every
 * company the tests use already has the defaults that createCompany writes.
 */
package com.ym.tlifang.company;

import static org.junit.Assert.assertEquals;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.company.PositionAddDel;
import com.ym.tlifang.service.company.CompanyMemberInfoService;
import com.ym.tlifang.service.company.CompanyPositionService;
import com.ym.tlifang.service.company.CompanyService;
import com.ym.tlifang.service.company.CompanyUserRelationService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.user.User;

import java.util.Arrays;

/**
 * Shared set-up of the company tests: users, a company made through createCompany, members.
 */
public abstract class CompanyTestSupport extends BaseTest {

    protected CompanyService companies() {
        return dubbo(CompanyService.class);
    }

    protected CompanyMemberInfoService members() {
        return dubbo(CompanyMemberInfoService.class);
    }

    protected CompanyUserRelationService relations() {
        return dubbo(CompanyUserRelationService.class);
    }

    protected CompanyPositionService positions() {
        return dubbo(CompanyPositionService.class);
    }

    /**
     * Name, email and mobile are built from unique(...). The mobile keeps the first 11 characters,
     * so unique("1") must yield at least 11 characters or substring throws.
     */
    protected User newUser() {
        User user = new User();
        user.setName(unique("user"));
        user.setEmail(unique("m") + "@example.com");
        user.setMobile(unique("1").substring(0, 11));
        return dubbo(UserService.class).save(user);
    }

    protected Company newCompany(User owner) {
        Company company = new Company();
        company.setName(unique("team"));
        // Uses the "CN" language and a fixed logo name.
        return companies().createCompany(owner, company, "logo.png", "CN");
    }

    /** Adds the user as an adopted member (createMember) and returns the member row. */
    protected CompanyMemberInfo join(Company company, User user) {
        members().createMember(company, user);
        // createMember returns nothing used here, so the row is read back as the adopted row,
        // status "1", of that user in that company.
        return members().findByCompanyIdAndUserIdAndStatus(company.getId(), user.getId(), "1");
    }

    /** A new department's name and positions, for createDepartment. */
    protected static PositionAddDel deptModel(String name, String... positions) {
        PositionAddDel model = new PositionAddDel();
        model.setDepartmentName(unique(name));
        // With no positions given, the model carries an empty list.
        model.setAddPosition(Arrays.asList(positions));
        return model;
    }

    protected Object col(String sql, Object... args) {
        // queryForObject expects exactly one row; zero or several rows throw instead of returning
        // null.
        return jdbc.queryForObject(sql, Object.class, args);
    }

    protected String str(String sql, Object... args) {
        Object value = col(sql, args);
        // Gives null for a null column, and otherwise the value's text, so numeric ids compare as
        // strings.
        return value == null ? null : value.toString();
    }

    /**
     * Only the status codes are compared; the message and data are ignored.
     */
    protected static void assertError(ResultStatus status, ResultModel<?> result) {
        assertEquals(status.getCode(), result.getCode());
    }

    protected static Object data(ResultModel<?> result) {
        return result.getData();
    }

    protected static void assertOk(ResultModel<?> result) {
        assertEquals(ResultStatus.SUCCESS.getCode(), result.getCode());
    }
}
