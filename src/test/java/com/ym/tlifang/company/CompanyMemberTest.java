/*
 * Exercises the company-member service against a live database: applying and being adopted or
 * rejected, editing member fields, toggling manager rights, removal by an administrator, and
 * leaving. Each test makes fresh users and companies through the CompanyTestSupport helpers, calls
 * the remote services, and then checks the outcome with raw SQL on the member, relation, user,
 * notice and dynamic tables. Member status codes read as '0' pending, '1' adopted and '2'
 * rejected. Manager codes read as '0' plain member, '1' owner and '2' manager. Notices are matched
 * by recipient, type and the companyId fragment of their JSON content, so the counts only see
 * notices tied to the company under test.
 */
package com.ym.tlifang.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.Constants.NoticeType;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.user.User;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Joining, member admin, removing or leaving. */
public class CompanyMemberTest extends CompanyTestSupport {

    /**
     * Counts notices of one type for a user whose JSON content holds "companyId":<cid>. For
     * example, cid 12 builds the pattern %"companyId":12%.
     */
    private int notices(Long userId, NoticeType type, Long cid) {
        return count("select count(*) from tlf_notice where user_id = ? and type = ? and content like ?", userId, type.getType(), "%\"companyId\":" + cid + "%");
    }

    /**
     * An application must reach every administrator, so the second member is promoted to manager
     * '2' first and must then get an applyAdd notice just as the owner does. Adopting and
     * rejecting are then each checked for their rows, relations and notices.
     */
    @Test
    public void applyThenAdoptOrReject() {
        User owner = newUser();
        User manager = newUser();
        Company company = newCompany(owner);
        Long cid = company.getId();
        CompanyMemberInfo managerInfo = join(company, manager);
        // A member added through join starts as a plain member '0' and already has a company
        // relation.
        assertEquals("0", managerInfo.getManager());
        assertTrue(relations().findFlagByUserIdAndCompanyId(manager.getId(), cid));
        CompanyMemberInfo patch = new CompanyMemberInfo();
        // The patch carries only the manager code, so this updateCompanyMember call changes
        // nothing else on the row.
        patch.setManager("2");
        members().updateCompanyMember(managerInfo, patch);

        User applicant = newUser();
        // The object returned for a new application carries the company's id, not the id of the
        // new member row.
        assertEquals(cid, members().createCompanyMemberInfo(applicant, company, owner.getId()).getId());
        assertEquals(1, notices(owner.getId(), NoticeType.applyAdd, cid));
        assertEquals(1, notices(manager.getId(), NoticeType.applyAdd, cid));
        // The application waits as a pending row, status '0', and its user is filled in so the
        // name can be compared.
        CompanyMemberInfo pending = members().findByCompanyIdAndUserIdAndStatus(cid, applicant.getId(), "0");
        assertEquals(applicant.getName(), pending.getUser().getName());

        // Auditing with "1" adopts the applicant: the status becomes '1', his current company is
        // set to this one, he gets companySetInfo, the manager gets companyAdd, and a dynamic
        // entry records the owner as originator.
        assertOk(members().updateAuditCompanyMember(owner, pending, "1", "CN"));
        assertEquals("1", str("select status from tlf_company_member_info where id = ?", pending.getId()));
        assertEquals(cid.toString(), str("select current_company from tlf_user where id = ?", applicant.getId()));
        assertEquals(1, notices(applicant.getId(), NoticeType.companySetInfo, cid));
        assertEquals(1, notices(manager.getId(), NoticeType.companyAdd, cid));
        assertEquals(1, count("select count(*) from tlf_dynamic where user_id = ? and parent_type_id = ? and originator_id = ?", applicant.getId(), cid, owner.getId()));
        assertEquals(1, members().findByCompanyCount(applicant.getId()));
        // findByParams(cid, "1", "2") yields the user ids with manager code '1' or '2'. The lists
        // are compared as sets, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(owner.getId(), manager.getId())), new HashSet<>(members().findByParams(cid, "1", "2")));
        assertEquals("2", members().findManagerByCompanyIdAndUserIdAndStatus(cid, manager.getId(), "1"));

        User rejected = newUser();
        members().createCompanyMemberInfo(rejected, company, owner.getId());
        CompanyMemberInfo other = members().findByCompanyIdAndUserIdAndStatus(cid, rejected.getId(), "0");
        // Auditing with "2" rejects: the row keeps status '2' but is deleted, the relation is
        // gone, and the user gets a rejectAdd notice.
        assertOk(members().updateAuditCompanyMember(owner, other, "2", "CN"));
        assertEquals("2", str("select status from tlf_company_member_info where id = ?", other.getId()));
        assertTrue(deleted("tlf_company_member_info", other.getId()));
        assertFalse(relations().findFlagByUserIdAndCompanyId(rejected.getId(), cid));
        assertEquals(1, notices(rejected.getId(), NoticeType.rejectAdd, cid));

        // a member row with no relation cannot be rejected
        CompanyMemberInfo lone = members().save(new CompanyMemberInfo(newUser().getId(), cid, null, null, "0"));
        // The row is reloaded through findByIdAndDelFlag so the service sees its stored state.
        assertError(ResultStatus.COMPANYMEMBERS_NO_EXIST, members().updateAuditCompanyMember(owner, members().findByIdAndDelFlag(lone.getId()), "2", "CN"));
    }

    /**
     * Checks that only the given fields are copied, what havePower answers for different users,
     * and that updateManager flips a member between '0' and '2'.
     */
    @Test
    public void memberFieldsManagerToggleAndPower() {
        User owner = newUser();
        User user = newUser();
        Company company = newCompany(owner);
        Long cid = company.getId();
        CompanyMemberInfo info = join(company, user);

        CompanyMemberInfo patch = new CompanyMemberInfo();
        patch.setEmail("new@example.com");
        patch.setWorkers("W-7");
        // Only email and workers are set on the patch, and both must land on the stored row.
        members().updateCompanyMember(info, patch);
        assertEquals("new@example.com", str("select email from tlf_company_member_info where id = ?", info.getId()));
        assertEquals("W-7", str("select workers from tlf_company_member_info where id = ?", info.getId()));

        // havePower answers true when the user may NOT administer
        assertTrue(members().havePower(cid, user.getId()));
        // A user with no member row at all also gets true.
        assertTrue(members().havePower(cid, newUser().getId()));
        // The owner gets false, so the owner may administer.
        assertFalse(members().havePower(cid, owner.getId()));

        // The row is reloaded before each updateManager call because the call toggles from the
        // stored manager code. The first call turns '0' into '2'.
        assertOk(members().updateManager(owner, members().findByIdAndDelFlag(info.getId()), "CN"));
        assertEquals("2", str("select manager from tlf_company_member_info where id = ?", info.getId()));
        assertFalse(members().havePower(cid, user.getId()));
        assertEquals(1, notices(user.getId(), NoticeType.companySetManager, cid));
        // In this dynamic entry the promoted user is the originator and the owner is the user_id,
        // the reverse of the entry written when an application is adopted.
        assertEquals(1, count("select count(*) from tlf_dynamic where parent_type_id = ? and originator_id = ? and user_id = ?", cid, user.getId(), owner.getId()));
        // A second call on the same row turns '2' back into '0' and sends companyDelManager
        // instead.
        assertOk(members().updateManager(owner, members().findByIdAndDelFlag(info.getId()), "CN"));
        assertEquals("0", str("select manager from tlf_company_member_info where id = ?", info.getId()));
        assertEquals(1, notices(user.getId(), NoticeType.companyDelManager, cid));

        // Company id -1 matches no company, so the lookup fails before any member is touched.
        CompanyMemberInfo nowhere = new CompanyMemberInfo(user.getId(), -1L, null, null, "1");
        assertError(ResultStatus.COMPANY_NO_EXIST, members().updateManager(owner, nowhere, "CN"));
    }

    /**
     * Fills every table that removal must clean up, deletes the member, and then checks each table
     * together with the switch of his current company.
     */
    @Test
    public void deleteMemberCleansUpAfterHim() {
        User owner = newUser();
        User user = newUser();
        Company company = newCompany(owner);
        Company second = newCompany(newUser());
        Long cid = company.getId();
        CompanyMemberInfo info = join(company, user);
        // Membership in a second company gives removal a fallback current company. The save stores
        // cid as current so the switch can be seen in tlf_user.
        join(second, user);
        user.setCurrentCompany(cid);
        user = dubbo(UserService.class).save(user);
        Long uid = user.getId();

        // a folder the user administers, shared with the owner
        jdbc.update("insert into tlf_file_folder (name, type, key_id, parent_id, del_flag) values ('shared', '1', ?, 0, 0)", cid);
        Long folder = jdbc.queryForObject("select max(id) from tlf_file_folder", Long.class);
        // The user holds admin power '0' on the folder and the owner holds '1'. After removal the
        // owner must hold '0'.
        jdbc.update("insert into tlf_file_folder_power (user_id, power_type, file_folder_id, del_flag) values (?, '0', ?, 0), (?, '1', ?, 0)", uid, folder, owner.getId(), folder);
        // a project only the user is in, and his place in the default project
        jdbc.update("insert into tlf_project (name, company_id, owner_id, del_flag) values ('solo', ?, ?, 0)", cid, uid);
        Long solo = jdbc.queryForObject("select max(id) from tlf_project", Long.class);
        Long defaultProject = jdbc.queryForObject("select id from tlf_project where company_id = ? and owner_id = ?", Long.class, cid, owner.getId());
        // The user is in the solo project with type '1' and in the owner's default project with
        // type '2'.
        jdbc.update("insert into tlf_project_user (user_id, company_id, project_id, type, del_flag) values (?, ?, ?, '1', 0), (?, ?, ?, '2', 0)", uid, cid, solo, uid, cid, defaultProject);
        jdbc.update("insert into tlf_task (company_id, assignee_id, status, del_flag) values (?, ?, '0', 0)", cid, uid);
        Long task = jdbc.queryForObject("select max(id) from tlf_task", Long.class);
        jdbc.update("insert into tlf_task_concern (task_id, user_id, status, del_flag) values (?, ?, '1', 0)", task, uid);
        jdbc.update("insert into tlf_attendance_user (user_id, company_id, del_flag) values (?, ?, 0)", uid, cid);
        jdbc.update("insert into tlf_approval_template (company_id, name, user_ids, del_flag) values (?, 'trip', ?, 0)", cid, "[" + uid + "," + owner.getId() + "]");

        assertOk(members().deleteCompanyMember(owner, user, members().findByIdAndDelFlag(info.getId()), "CN"));
        assertEquals("0", str("select power_type from tlf_file_folder_power where file_folder_id = ? and user_id = ?", folder, owner.getId()));
        assertEquals(0, count("select count(*) from tlf_file_folder_power where user_id = ?", uid));
        // The solo project is deleted because its only participant leaves, while the default
        // project only loses his place in it.
        assertTrue(deleted("tlf_project", solo));
        assertEquals(0, count("select count(*) from tlf_project_user where user_id = ? and company_id = ? and del_flag = 0", uid, cid));
        // His task loses its assignee, and his concern on it goes from status '1' to '0'.
        assertNull(col("select assignee_id from tlf_task where id = ?", task));
        assertEquals("0", str("select status from tlf_task_concern where task_id = ?", task));
        assertEquals(0, count("select count(*) from tlf_attendance_user where user_id = ? and del_flag = 0", uid));
        // The user's id is cut out of the template's JSON array: "[uid,ownerId]" becomes
        // "[ownerId]".
        assertEquals("[" + owner.getId() + "]", str("select user_ids from tlf_approval_template where company_id = ? and name = 'trip'", cid));
        assertEquals(0, count("select count(*) from tlf_company_user_relation where user_id = ? and company_id = ? and del_flag = 0", uid, cid));
        assertTrue(deleted("tlf_company_member_info", info.getId()));
        // His current company falls back to the other company he belongs to.
        assertEquals(second.getId().toString(), str("select current_company from tlf_user where id = ?", uid));
        assertEquals(1, notices(uid, NoticeType.companyDelInfo, cid));

        // A member row pointing at company -1 makes deleteCompanyMember fail with
        // COMPANY_NO_EXIST.
        CompanyMemberInfo nowhere = new CompanyMemberInfo(uid, -1L, null, null, "1");
        assertError(ResultStatus.COMPANY_NO_EXIST, members().deleteCompanyMember(owner, user, nowhere, "CN"));
    }

    /**
     * A voluntary leave must delete the member row and relation, notify the owner, and move the
     * user's current company to the next one, or to none.
     */
    @Test
    public void leaveSwitchesTheCurrentCompany() {
        User owner = newUser();
        User user = newUser();
        Company company = newCompany(owner);
        Company second = newCompany(newUser());
        Long cid = company.getId();
        CompanyMemberInfo info = join(company, user);
        join(second, user);
        user.setCurrentCompany(cid);
        user = dubbo(UserService.class).save(user);

        // reduceCompanyMember returns the updated user, with his current company already switched
        // and his manager code reset to '0'.
        User left = members().reduceCompanyMember(user, members().findByIdAndDelFlag(info.getId()), cid).getData();
        assertEquals(second.getId(), left.getCurrentCompany());
        assertEquals("0", left.getManager());
        assertEquals(second.getId().toString(), str("select current_company from tlf_user where id = ?", user.getId()));
        assertTrue(deleted("tlf_company_member_info", info.getId()));
        assertFalse(relations().findFlagByUserIdAndCompanyId(user.getId(), cid));
        assertEquals(1, notices(owner.getId(), NoticeType.companyexit, cid));

        // leaving the last company clears the current one
        CompanyMemberInfo last = members().findByCompanyIdAndUserIdAndStatus(second.getId(), user.getId(), "1");
        // With no company left, current_company becomes null both on the returned user and in
        // tlf_user.
        assertNull(members().reduceCompanyMember(left, last, second.getId()).getData().getCurrentCompany());
        assertNull(col("select current_company from tlf_user where id = ?", user.getId()));
    }
}
