/*
 * Exercises department, position and membership operations through the company, position and
 * relation services, and checks both the returned data and rows read back with SQL. Each test
 * makes its own users and companies, so no state carries from one test to the next. A department
 * is stored as a Company row whose parent_ids holds its ancestor ids wrapped in commas. Error
 * cases are checked by their result status, and positionErrorsChangeNothing also confirms that a
 * rejected request leaves no partial change behind.
 */
package com.ym.tlifang.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.company.DepartmentAddDelModel;
import com.ym.tlifang.model.company.PositionAddDel;
import com.ym.tlifang.user.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Departments, positions and department relations. */
public class CompanyDepartmentTest extends CompanyTestSupport {

    @Test
    public void createDepartmentWithPositionsAndSubDepartment() {
        User owner = newUser();
        Company company = newCompany(owner);
        Long cid = company.getId();
        // The company is passed as the parent, and the model holds one name followed by two
        // position names. The creating owner ends up as the only member, marked executive "1".
        Company dept = companies().createDepartment(company, deptModel("sales", "lead", "clerk"), company, owner.getId(), "CN").getData();
        assertEquals(cid, dept.getParentId());
        assertEquals("," + cid + ",", dept.getParentIds());
        assertEquals(1, dept.getMembers().size());
        assertEquals("1", dept.getMembers().get(0).getExecutive());
        assertEquals(2, dept.getPositions().size());

        Company sub = companies().createDepartment(company, deptModel("east"), dept, owner.getId(), "CN").getData();
        // The chain grows from the parent's own: ",cid," for the first department becomes
        // ",cid,deptId," for its child.
        assertEquals("," + cid + "," + dept.getId() + ",", str("select parent_ids from tlf_company where id = ?", sub.getId()));

        // A new user who never joined the company cannot create a department.
        assertError(ResultStatus.COMPANYMEMBERS_NO_EXIST, companies().createDepartment(company, deptModel("x"), company, newUser().getId(), "CN"));
        // Two equal position names in one request are rejected.
        assertError(ResultStatus.POSITION_REPEAT_EXIST, companies().createDepartment(company, deptModel("y", "same", "same"), company, owner.getId(), "CN"));
    }

    @Test
    public void departmentMembersExecutiveAndSubtreeDeletion() {
        User owner = newUser();
        User member = newUser();
        Company company = newCompany(owner);
        Long cid = company.getId();
        join(company, member);
        Company dept = companies().createDepartment(company, deptModel("dev"), company, owner.getId(), "CN").getData();
        Company sub = companies().createDepartment(company, deptModel("qa"), dept, owner.getId(), "CN").getData();

        DepartmentAddDelModel add = new DepartmentAddDelModel();
        add.setAddUserIds(Collections.singletonList(member.getId()));
        List<CompanyUserRelation> inDept = companies().updateDepartmentMember(add, cid, dept.getId(), "CN").getData();
        // There are two relations: the owner, added when the department was created, and the
        // member.
        assertEquals(2, inDept.size());
        assertEquals(dept.getName(), inDept.get(0).getDepartment().getName());
        assertError(ResultStatus.DEPARTMENTMEMBERS_EXIST, companies().updateDepartmentMember(add, cid, dept.getId(), "CN"));
        add.setAddUserIds(Collections.singletonList(newUser().getId()));
        assertError(ResultStatus.COMPANYMEMBERS_NO_EXIST, companies().updateDepartmentMember(add, cid, dept.getId(), "CN"));

        // rename and hand the executive role to the member
        Company patch = new Company();
        patch.setName("Development");
        // The third argument is the new executive, and the department is loaded again so the
        // update works from its stored state.
        assertOk(companies().updateDepartment(cid, dept.getId(), member.getId(), companies().findById(dept.getId()), patch, "CN"));
        assertEquals("Development", str("select name from tlf_company where id = ?", dept.getId()));
        assertEquals("1", str("select executive from tlf_company_user_relation where department_id = ? and user_id = ? and del_flag = 0", dept.getId(), member.getId()));
        // Handing over the role takes it from the owner, so only one of the two holds "1".
        assertEquals("0", str("select executive from tlf_company_user_relation where department_id = ? and user_id = ? and del_flag = 0", dept.getId(), owner.getId()));
        // The member belongs only to dept, not to sub, so making them executive of sub is refused.
        assertError(ResultStatus.DEPARTMENTMEMBERS_NO_EXIST,
                companies().updateDepartment(cid, sub.getId(), member.getId(), companies().findById(sub.getId()), patch, "CN"));

        DepartmentAddDelModel del = new DepartmentAddDelModel();
        del.setDelUserIds(Collections.singletonList(member.getId()));
        // After the member is removed, only the owner's relation is left.
        assertEquals(1, companies().updateDepartmentMember(del, cid, dept.getId(), "CN").getData().size());
        assertError(ResultStatus.DEPARTMENTMEMBERS_NO_EXIST, companies().updateDepartmentMember(del, cid, dept.getId(), "CN"));

        assertOk(companies().deleteDepartment(cid, dept.getId(), "CN"));
        assertTrue(deleted("tlf_company", dept.getId()));
        // Deleting dept also deletes its child department sub.
        assertTrue(deleted("tlf_company", sub.getId()));
        assertEquals(0, count("select count(*) from tlf_company_user_relation where department_id in (?, ?) and del_flag = 0", dept.getId(), sub.getId()));
        // A department that was already deleted reports this status on a second delete.
        assertError(ResultStatus.DEPARTMENT_OWNER_NO_EXIST, companies().deleteDepartment(cid, dept.getId(), "CN"));
    }

    @Test
    public void positionsAreAddedRemovedAndGiven() {
        User owner = newUser();
        Company company = newCompany(owner);
        Long cid = company.getId();
        PositionAddDel model = new PositionAddDel();
        // Using the company id as the department id attaches the positions to the company itself.
        model.setDepartmentId(cid);
        model.setAddPosition(Arrays.asList("boss", "cook"));
        // the reply holds the department (here the company) although declared as a position
        Company result = (Company) data(positions().updatePosition(model, cid, "CN"));
        assertEquals(2, result.getPositions().size());
        assertEquals(1, result.getMembers().size());
        CompanyPosition boss = positions().findByCompanyIdAndDepartmentIdAndName(cid, cid, "boss");
        assertEquals(2, positions().findByCompanyIdAndDelFlagFalse(cid).size());

        CompanyUserRelation relation = relations().findByUserIdAndCompanyIdAndDepartmentId(owner.getId(), cid, cid);
        assertEquals(1, ((Company) data(positions().updatePositionSetting(relation, boss))).getMembers().size());
        // The relation stores the position id, and str returns it as text, hence the toString
        // comparison.
        assertEquals(boss.getId().toString(), str("select position_id from tlf_company_user_relation where id = ?", relation.getId()));
        assertEquals("boss", relations().findPositionNameByUserIdAndCompanyId(cid, owner.getId()));

        // The model still lists boss and cook, which now exist, so adding them again fails.
        assertError(ResultStatus.POSITION_REPEAT_EXIST, positions().updatePosition(model, cid, "CN"));
        model.setAddPosition(null);
        model.setDelPosition(Collections.singletonList(boss.getId()));
        assertEquals(1, ((Company) data(positions().updatePosition(model, cid, "CN"))).getPositions().size());
        assertTrue(deleted("tlf_company_position", boss.getId()));
        // Deleting a position also clears it from the relation that held it.
        assertNull(col("select position_id from tlf_company_user_relation where id = ?", relation.getId()));
        // The same id, now deleted, no longer counts as a position of this department.
        assertError(ResultStatus.POSITION_NO_EXIST, positions().updatePosition(model, cid, "CN"));
    }

    @Test
    public void positionErrorsChangeNothing() {
        User owner = newUser();
        User chefOwner = newUser();
        Company company = newCompany(owner);
        Company other = newCompany(chefOwner);
        Long cid = company.getId();
        PositionAddDel model = new PositionAddDel();
        model.setDepartmentId(other.getId());
        model.setAddPosition(Collections.singletonList("chef"));
        positions().updatePosition(model, other.getId(), "CN");
        CompanyPosition chef = positions().findByCompanyIdAndDepartmentIdAndName(other.getId(), other.getId(), "chef");
        // Setup: the other company's owner is given chef, and the company gets boss, so the error
        // cases below have rows to leave untouched.
        positions().updatePositionSetting(relations().findByUserIdAndCompanyIdAndDepartmentId(chefOwner.getId(), other.getId(), other.getId()), chef);
        model.setDepartmentId(cid);
        model.setAddPosition(Collections.singletonList("boss"));
        positions().updatePosition(model, cid, "CN");

        // a new name ahead of one the department has
        model.setAddPosition(Arrays.asList("cook", "boss"));
        assertError(ResultStatus.POSITION_REPEAT_EXIST, positions().updatePosition(model, cid, "CN"));
        // cook comes first and is new, yet the whole request fails on boss and cook is not saved.
        assertNull(positions().findByCompanyIdAndDepartmentIdAndName(cid, cid, "cook"));
        // another company's position, after a name to add
        model.setAddPosition(Collections.singletonList("cook"));
        model.setDelPosition(Collections.singletonList(chef.getId()));
        assertError(ResultStatus.POSITION_NO_EXIST, positions().updatePosition(model, cid, "CN"));
        // The foreign position is neither deleted nor taken off its holder, and cook is again not
        // added.
        assertEquals(chef.getId().toString(), str("select position_id from tlf_company_user_relation where user_id = ? and company_id = ?", chefOwner.getId(), other.getId()));
        assertNull(positions().findByCompanyIdAndDepartmentIdAndName(cid, cid, "cook"));
    }

    @Test
    public void relationLookUpsAndHeadcount() {
        User owner = newUser();
        User member = newUser();
        Company company = newCompany(owner);
        Long cid = company.getId();
        join(company, member);
        Company dept = companies().createDepartment(company, deptModel("ops", "chief"), company, owner.getId(), "CN").getData();
        CompanyPosition chief = dept.getPositions().iterator().next();
        // The owner now holds chief in the department, not at company level.
        positions().updatePositionSetting(relations().findByUserIdAndCompanyIdAndDepartmentId(owner.getId(), cid, dept.getId()), chief);

        assertTrue(relations().findFlagByUserIdAndCompanyId(member.getId(), cid));
        assertFalse(relations().findFlagByUserIdAndCompanyId(newUser().getId(), cid));
        // relations are counted, so the owner counts in the company and in the department
        assertEquals(Integer.valueOf(3), relations().findNumberOfMembers(cid, null));
        assertEquals(Integer.valueOf(1), relations().findNumberOfMembers(cid, dept.getId()));
        assertEquals(3, relations().findAllByCompanyId(cid).size());
        assertEquals(2, relations().findByUserIdAndCompanyIdAndDelFlagFalse(owner.getId(), cid).size());
        List<String> names = relations().findDepartmentByCompanyId(cid, owner.getId());
        assertTrue(names.contains(company.getName()) && names.contains(dept.getName()));
        assertEquals(Collections.singletonList("chief"), relations().findPositionNameListByUserIdAndCompanyId(cid, owner.getId()));
        // The list finds chief through the department relation, while the single lookup returns
        // null here. In positionsAreAddedRemovedAndGiven it found boss, which sat on the
        // company-level relation.
        assertNull(relations().findPositionNameByUserIdAndCompanyId(cid, owner.getId()));
        // The position's relation belongs to the department where chief was given.
        assertEquals(dept.getId(), relations().findByPositionIdAndDelFlagFalse(chief.getId()).get(0).getDepartmentId());
    }
}
