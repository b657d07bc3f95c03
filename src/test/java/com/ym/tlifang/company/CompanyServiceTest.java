/*
 * Covers the company service from creation to dissolution: the defaults createCompany must write,
 * the lookups, the overview card's counts, partial edits, transfer of ownership and soft deletion
 * of everything beneath a company. Tests build state through the CompanyTestSupport factories,
 * seed extra rows with JDBC where no service call makes them, and assert on tlf_* rows directly.
 * Failure paths are checked only through the ResultStatus code of the returned ResultModel.
 */
package com.ym.tlifang.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.company.CompanyInformationModel;
import com.ym.tlifang.model.company.CompanyModel;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.user.User;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

/** Create, look up, edit, transfer and dissolve a company. */
public class CompanyServiceTest extends CompanyTestSupport {

    /**
     * A new company must get its owner member and relation, a default project with a panel, a copy
     * of each template-only approval template, and a team folder the owner administers.
     */
    @Test
    public void createCompanyMakesItsDefaults() {
        String template = unique("leave");
        // This template row has no company_id. createCompany must copy it into the new company
        // with defaultis '1'. The unique name keeps the count below at exactly this test's copy.
        jdbc.update("insert into tlf_approval_template (name, en_name, del_flag) values (?, 'Leave', 0)", template);
        User owner = newUser();
        Company input = new Company();
        input.setName(unique("team"));
        Company company = companies().createCompany(owner, input, "logo.png", "US");
        Long cid = company.getId();

        Map<String, Object> row = jdbc.queryForMap("select * from tlf_company where id = ?", cid);
        assertEquals(input.getName(), row.get("name"));
        // An unset description is stored as an empty string, and version_id starts at 1.
        assertEquals("", row.get("description"));
        assertEquals(owner.getId().longValue(), ((Number) row.get("owner_id")).longValue());
        assertEquals(1L, ((Number) row.get("version_id")).longValue());
        assertEquals("logo.png", row.get("logo"));
        // owner member row: adopted, company owner; relation at company level as executive
        assertEquals(1, count("select count(*) from tlf_company_member_info where company_id = ? and user_id = ? and status = '1' and manager = '1' and del_flag = 0", cid, owner.getId()));
        assertEquals(1, count("select count(*) from tlf_company_user_relation where company_id = ? and department_id = ? and user_id = ? and executive = '1' and del_flag = 0", cid, cid, owner.getId()));
        // default project with its owner and panel
        Long projectId = ((Number) col("select id from tlf_project where company_id = ? and owner_id = ?", cid, owner.getId())).longValue();
        assertEquals(1, count("select count(*) from tlf_project_user where project_id = ? and user_id = ? and type = '1'", projectId, owner.getId()));
        // The panel name asserted here is the one written when createCompany gets the "US"
        // language argument.
        assertEquals(1, count("select count(*) from tlf_task_panel where project_id = ? and name = 'Default panel'", projectId));
        // approval templates and the default team folder with the owner as its admin
        assertEquals(1, count("select count(*) from tlf_approval_template where company_id = ? and name = ? and defaultis = '1'", cid, template));
        // The team folder is the row of type '1' keyed by the company id at top level, parent_id
        // 0. Its owner holds power '0'.
        Long folderId = ((Number) col("select id from tlf_file_folder where type = '1' and key_id = ? and parent_id = 0", cid)).longValue();
        assertEquals(1, count("select count(*) from tlf_file_folder_power where file_folder_id = ? and user_id = ? and power_type = '0'", folderId, owner.getId()));
    }

    @Test
    public void lookUpsFindCompaniesAndDepartments() {
        User owner = newUser();
        Company company = newCompany(owner);
        Long cid = company.getId();
        // createDepartment takes the parent company, the name and positions model, the company,
        // the acting owner id and the language. Its data is the new department as a Company.
        Company dept = companies().createDepartment(company, deptModel("d"), company, owner.getId(), "CN").getData();

        assertEquals(company.getName(), companies().findById(cid).getName());
        assertEquals(1, companies().findByOwnerId(owner.getId()));
        assertTrue(companies().findCompanyIds().contains(cid));
        assertEquals(dept.getId(), companies().findByParentIdAndDelFlagFalse(cid).get(0).getId());
        // parent_ids is matched with commas on both sides of the id, as in ",5,". For this to find
        // the department, the column must be written comma-wrapped.
        assertEquals(dept.getId(), companies().findByParentIdsLikeAndDelFlagFalse("%," + cid + ",%").get(0).getId());
        Company named = companies().findByIdIn(Collections.singletonList(cid)).get(0);
        assertEquals(company.getName(), named.getName());
        // findByIdIn gives rows with the name filled but ownerId left null.
        assertNull(named.getOwnerId());
        assertNull(companies().findById(-1L));
    }

    @Test
    public void overviewCardCountsMembersProjectsAndBytes() {
        // The upsert makes sure version level 1 exists with a limit of 1073741824 bytes (1 GiB)
        // and 20 members, so the card has limits to read.
        jdbc.update("insert into tlf_version_level (id, name, size, default_member, del_flag) values (1, 'free', 1073741824, 20, 0) on duplicate key update del_flag = 0");
        User owner = newUser();
        Company company = newCompany(owner);
        join(company, newUser());
        // One adopted member and one pending application. The card's member count of 2 is the
        // owner plus the adopted member, so the pending one is left out.
        members().createCompanyMemberInfo(newUser(), company, owner.getId());
        jdbc.update("update tlf_company set province = 'Zhejiang', city = 'Hangzhou', district = 'Xihu' where id = ?", company.getId());
        // Two live files of 300 and 100 bytes and a deleted file of 999. The card's file total
        // must be 300 + 100 = 400.
        jdbc.update("insert into tlf_file (company_id, size, del_flag) values (?, 300, 0), (?, 100, 0), (?, 999, 1)", company.getId(), company.getId(), company.getId());

        CompanyInformationModel card = companies().queryCompanyInformation(company.getId(), "CN").getData();
        assertEquals(company.getName(), card.getCompanyName());
        // The locality joins province, city and district with '/'.
        assertEquals("Zhejiang/Hangzhou/Xihu", card.getLocality());
        assertEquals(owner.getName(), card.getOwner());
        assertEquals(col("select size from tlf_version_level where id = 1").toString(), card.getFileMaxNumber().toString());
        assertEquals(col("select default_member from tlf_version_level where id = 1").toString(), card.getMaxMembers().toString());
        assertEquals(Long.valueOf(400), card.getFileNumber());
        assertEquals(Long.valueOf(2), card.getMembers());
        // The only project is the default one made with the company.
        assertEquals(Long.valueOf(1), card.getProjectNumber());
        assertError(ResultStatus.COMPANY_NO_EXIST, companies().queryCompanyInformation(-1L, "CN"));
    }

    /**
     * updateCompany copies only the patch's non-empty fields. The name and city change, the empty
     * description leaves 'keep' in place, and the unset industry leaves 'IT'.
     */
    @Test
    public void updateCompanyCopiesOnlyGivenFields() {
        Company company = newCompany(newUser());
        jdbc.update("update tlf_company set description = 'keep', industry = 'IT' where id = ?", company.getId());
        Company patch = new Company();
        patch.setName("New :smile: name");
        patch.setCity("Xiamen");
        patch.setDescription("");
        assertOk(companies().updateCompany(patch, companies().findById(company.getId())));
        Map<String, Object> row = jdbc.queryForMap("select * from tlf_company where id = ?", company.getId());
        assertEquals("New :smile: name", row.get("name"));
        assertEquals("Xiamen", row.get("city"));
        assertEquals("keep", row.get("description"));
        assertEquals("IT", row.get("industry"));
    }

    @Test
    public void transferMakesTheMemberOwnerAndNotifiesHim() {
        User owner = newUser();
        User heir = newUser();
        // Each user gets a different 64-character push token, so the captured log shows which
        // device the push went to.
        String ownerToken = StringUtils.repeat("a", 64), heirToken = StringUtils.repeat("b", 64);
        jdbc.update("update tlf_user set push_token = ? where id = ?", ownerToken, owner.getId());
        jdbc.update("update tlf_user set push_token = ? where id = ?", heirToken, heir.getId());
        Company company = newCompany(owner);
        CompanyMemberInfo heirInfo = join(company, heir);
        Company dept = companies().createDepartment(company, deptModel("d"), company, owner.getId(), "CN").getData();
        CompanyModel model = new CompanyModel();
        model.setCompanyId(company.getId());
        model.setUserId(heir.getId());

        // the push runs to its send to the new owner's device
        String sent = pushLog(() -> assertOk(companies().updateCompanyShift(owner, companies().findById(company.getId()), model, heirInfo, "CN")));
        // The captured log is the failure message, so a mismatch prints what was actually sent.
        assertTrue(sent, sent.contains("token=" + heirToken) && !sent.contains(ownerToken));
        Long cid = company.getId();
        // The owner id moves on both the company and its department.
        assertEquals(heir.getId().toString(), str("select owner_id from tlf_company where id = ?", cid));
        assertEquals(heir.getId().toString(), str("select owner_id from tlf_company where id = ?", dept.getId()));
        // The old owner becomes a manager '2', and the heir becomes owner '1'.
        assertEquals("2", str("select manager from tlf_company_member_info where company_id = ? and user_id = ?", cid, owner.getId()));
        assertEquals("1", str("select manager from tlf_company_member_info where company_id = ? and user_id = ?", cid, heir.getId()));
        // The executive flags on the company-level relation swap in the same way.
        assertEquals("0", str("select executive from tlf_company_user_relation where department_id = ? and user_id = ?", cid, owner.getId()));
        assertEquals("1", str("select executive from tlf_company_user_relation where department_id = ? and user_id = ?", cid, heir.getId()));
        // The heir gets a notice from the old owner about this company.
        assertEquals(1, count("select count(*) from tlf_notice where user_id = ? and originator_id = ? and content like ?", heir.getId(), owner.getId(), "%\"companyId\":" + cid + "%"));

        // the one handing over is no adopted member of the company
        User stranger = newUser();
        // A user with no adopted member row cannot hand the company over, even with a valid model
        // and heir.
        assertError(ResultStatus.COMPANYMEMBERS_NO_EXIST,
                companies().updateCompanyShift(stranger, companies().findById(cid), model, heirInfo, "CN"));
    }

    /**
     * Deleting a company must soft-delete it, its departments, members, relations, positions,
     * projects and company-originated notices, clear members' current company, and notify the
     * members.
     */
    @Test
    public void deleteCompanySoftDeletesEverythingBeneath() {
        User owner = newUser();
        User member = newUser();
        Company company = newCompany(owner);
        Long cid = company.getId();
        join(company, member);
        member.setCurrentCompany(cid);
        dubbo(UserService.class).save(member);
        // The position "p1" gives tlf_company_position a row that the delete must clear.
        Company dept = companies().createDepartment(company, deptModel("d", "p1"), company, owner.getId(), "CN").getData();
        // A notice whose originator is the company itself, originator_type '1', must be deleted
        // with the company.
        jdbc.update("insert into tlf_notice (user_id, originator_type, originator_id, del_flag) values (?, '1', ?, 0)", member.getId(), cid);

        assertOk(companies().deleteCompany(companies().findById(cid), owner, "CN"));
        assertTrue(deleted("tlf_company", cid));
        assertTrue(deleted("tlf_company", dept.getId()));
        assertEquals(0, count("select count(*) from tlf_company_member_info where company_id = ? and del_flag = 0", cid));
        assertEquals(0, count("select count(*) from tlf_company_user_relation where company_id = ? and del_flag = 0", cid));
        assertEquals(0, count("select count(*) from tlf_company_position where company_id = ? and del_flag = 0", cid));
        assertEquals(0, count("select count(*) from tlf_project where company_id = ? and del_flag = 0", cid));
        assertEquals(0, count("select count(*) from tlf_project_user where company_id = ? and del_flag = 0", cid));
        assertEquals(0, count("select count(*) from tlf_notice where originator_type = '1' and originator_id = ? and del_flag = 0", cid));
        assertNull(col("select current_company from tlf_user where id = ?", member.getId()));
        // Exactly two notices from the owner, originator_type '2', mention the deleted company.
        assertEquals(2, count("select count(*) from tlf_notice where originator_type = '2' and originator_id = ? and content like ?", owner.getId(), "%\"companyId\":" + cid + "%"));

        Company other = newCompany(owner);
        // This member row points at user -5, for whom no user row exists, so the delete stops with
        // ACCOUNT_NO_EXIST.
        jdbc.update("insert into tlf_company_member_info (company_id, user_id, status, del_flag) values (?, -5, '1', 0)", other.getId());
        assertError(ResultStatus.ACCOUNT_NO_EXIST, companies().deleteCompany(companies().findById(other.getId()), owner, "CN")); // user row missing
    }
}
