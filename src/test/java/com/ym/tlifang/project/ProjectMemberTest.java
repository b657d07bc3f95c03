/*
 * Checks project membership changes and project task labels through ProjectUserService and
 * ProjectTaskLabelService. The ProjectTestBase helpers insert users, projects and membership rows
 * directly and read roles and notice counts back. A role is the type column of tlf_project_user:
 * "1" for the owner, "3" for an ordinary member, and "2" for a manager as the manager toggle test
 * shows. Each test calls a service with the acting user and the CN code, then asserts on stored
 * roles, notices, task assignment and follow state, and result codes.
 */
package com.ym.tlifang.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.Constants.NoticeType;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.project.ProjectMemberAddDelModel;
import com.ym.tlifang.service.project.ProjectService;
import com.ym.tlifang.service.project.ProjectTaskLabelService;
import com.ym.tlifang.service.project.ProjectUserService;
import com.ym.tlifang.user.User;

import java.util.Date;

import org.junit.Test;

/**
 * Project members and project labels.
 */
public class ProjectMemberTest extends ProjectTestBase {

    private ProjectUserService members() {
        return dubbo(ProjectUserService.class);
    }

    /**
     * Reads a user's live membership row in a project. deleteProjectUser and the star and manager
     * toggles take this row as input; it returns null once the member has left.
     */
    private ProjectUser row(User user, long project) {
        return members().findByUserIdAndProjectIdAndDelFlagFalse(user.getId(), project, CN);
    }

    @Test
    public void addAndRemoveMembers() {
        User owner = user("p7o");
        User joiner = user("p7j");
        long company = company();
        long id = project(company, owner);
        Project project = dubbo(ProjectService.class).findByProjectId(id);
        // The change model carries the company and the user ids to add and to remove, and the
        // acting user applies it to the project.
        ProjectMemberAddDelModel change = new ProjectMemberAddDelModel();
        change.setCompanyId(company);
        change.setAddUserIds(list(joiner.getId()));

        // Adding joiner as the owner makes joiner an ordinary member (type "3"). It sends joiner a
        // projectSetInfo notice and the owner a personAttend notice.
        assertTrue(members().updateAddAndDelProjectMember(owner, change, project, CN).isSuccess());
        assertEquals("3", role(joiner, id));
        assertEquals(1, notices(joiner, NoticeType.projectSetInfo));
        assertEquals(1, notices(owner, NoticeType.personAttend));
        // Repeating the same addition is refused with the repeat-exists code.
        assertEquals(ResultStatus.PROJECTMEMBER_REOEAT_EXIST.getCode(), members().updateAddAndDelProjectMember(owner, change, project, CN).getCode());
        // an ordinary member may not change the members
        assertEquals(ResultStatus.PROJECTINFO_NO_LIMITS.getCode(), members().updateAddAndDelProjectMember(joiner, change, project, CN).getCode());

        // The add list is cleared before the delete list is set, so this call is a pure removal.
        change.setAddUserIds(null);
        change.setDelUserIds(list(joiner.getId()));
        // Removing joiner soft-deletes the membership row, so the role reads null, and sends
        // joiner a getProjectDelInfo notice. Removing the same user again returns the not-exist
        // code.
        assertTrue(members().updateAddAndDelProjectMember(owner, change, project, CN).isSuccess());
        assertNull(role(joiner, id));
        assertEquals(1, notices(joiner, NoticeType.getProjectDelInfo));
        assertEquals(ResultStatus.PROJECTMEMBER_NO_EXIST.getCode(), members().updateAddAndDelProjectMember(owner, change, project, CN).getCode());
    }

    /** An ongoing task of the project, assigned to and followed by the user. */
    private long task(long company, long project, User user) {
        // insert returns the new task id. The task is ongoing (status '0') and assigned to the
        // user.
        long task = insert("insert into tlf_task (company_id, project_id, assignee_id, status, create_date, del_flag) values (?, ?, ?, '0', now(), 0)",
                company, project, user.getId());
        // Follow status '1' is the live follow that removing the member is expected to reset.
        insert("insert into tlf_task_concern (task_id, user_id, status, create_date, del_flag) values (?, ?, '1', now(), 0)", task, user.getId());
        return task;
    }

    /** The task's assignee (or -) and its follower's status. */
    private String assigneeAndFollow(long task) {
        // Packs the assignee and the follow status into one string so a single assertion checks
        // both, with "-" for a null assignee. For example, "17 1" before removal and "- 0" after.
        return one("select concat(coalesce(t.assignee_id, '-'), ' ', c.status) from tlf_task t join tlf_task_concern c on c.task_id = t.id where t.id = ?", task);
    }

    @Test
    public void removalTouchesOnlyThisProjectsTasksAndARefusalNone() {
        User owner = user("p7g"), manager = user("p7h"), other = user("p7i"), member = user("p7k");
        long company = company();
        long id = project(company, owner, manager, other, member);
        // Turns manager and other into managers (type "2") directly in the table.
        jdbc.update("update tlf_project_user set type = '2' where project_id = ? and user_id in (?, ?)", id, manager.getId(), other.getId());
        // managed and mine belong to this project. kept belongs to a second project of the same
        // owner in which member is also a member.
        long managed = task(company, id, other), mine = task(company, id, member), kept = task(company, project(company, owner, member), member);
        Project project = dubbo(ProjectService.class).findByProjectId(id);
        ProjectMemberAddDelModel change = new ProjectMemberAddDelModel();
        change.setCompanyId(company);
        change.setDelUserIds(list(other.getId()));
        // a manager may not remove another manager
        assertEquals(ResultStatus.PROJECTINFO_NO_LIMITS.getCode(), members().updateAddAndDelProjectMember(manager, change, project, CN).getCode());
        assertEquals(other.getId() + " 1", assigneeAndFollow(managed));

        change.setDelUserIds(list(member.getId()));
        // When the owner removes member, the assignee of member's task in this project is cleared
        // and its follow status set to '0'. The task in the other project keeps both.
        assertTrue(members().updateAddAndDelProjectMember(owner, change, project, CN).isSuccess());
        assertEquals("- 0", assigneeAndFollow(mine));
        assertEquals(member.getId() + " 1", assigneeAndFollow(kept));
    }

    @Test
    public void ownerLeavingPassesTheProjectOn() {
        User owner = user("p7a");
        User member = user("p7b");
        long id = project(company(), owner, member);
        // When the owner leaves, the remaining member becomes owner, both in tlf_project.owner_id
        // and with role "1".
        members().deleteProjectUser(row(owner, id));
        assertEquals(member.getId(), jdbc.queryForObject("select owner_id from tlf_project where id = ?", Long.class, id));
        assertEquals("1", role(member, id));
        assertNull(role(owner, id));
        // the last member leaving deletes the project
        members().deleteProjectUser(row(member, id));
        // The project is only flagged deleted; its row remains with del_flag = 1.
        assertEquals(1, count("select count(*) from tlf_project where id = ? and del_flag = 1", id));
    }

    @Test
    public void memberLeavingNotifiesTheOwner() {
        User owner = user("p7c");
        User member = user("p7d");
        long id = project(company(), owner, member);
        // A non-owner leaving removes only his own row and sends the owner a PersonExit notice.
        members().deleteProjectUser(row(member, id));
        assertNull(row(member, id));
        assertEquals(1, notices(owner, NoticeType.PersonExit));
    }

    @Test
    public void starAndManagerToggle() {
        User owner = user("p7e");
        User member = user("p7f");
        long company = company();
        long id = project(company, owner, member);
        // updateAsteriskProject flips the member's star flag, kept in tlf_project_user.status,
        // from "0" to "1" and returns the updated row. The second call flips it back to "0".
        assertEquals("1", members().updateAsteriskProject(member, row(member, id)).getData().getStatus());
        assertEquals("1", one("select status from tlf_project_user where user_id = ? and project_id = ?", member.getId(), id));
        members().updateAsteriskProject(member, row(member, id));
        assertEquals("0", one("select status from tlf_project_user where user_id = ? and project_id = ?", member.getId(), id));

        // updateProjectManager toggles the member between ordinary "3" and manager "2". The
        // promotion sends the member a projectSetManager notice.
        members().updateProjectManager(owner, row(member, id));
        assertEquals("2", role(member, id));
        assertEquals(1, notices(member, NoticeType.projectSetManager));
        members().updateProjectManager(owner, row(member, id));
        assertEquals("3", role(member, id));
        // Both members are still listed after the toggles.
        assertEquals(2, members().findListByCompanyIdAndProjectId(company, id).size());
    }

    @Test
    public void projectLabelsNewestFirst() {
        ProjectTaskLabelService labels = dubbo(ProjectTaskLabelService.class);
        // The value from company() serves only as a fresh project id, since labels need no project
        // row here.
        long projectId = company();
        ProjectTaskLabel older = new ProjectTaskLabel();
        older.setProjectId(projectId);
        older.setName("bug");
        older.setColor("#f00");
        // Back-dating the first label by a minute makes the second, saved with no date set, the
        // newest. findByProjectId then returns "feature" first.
        older.setCreateDate(new Date(System.currentTimeMillis() - 60000));
        older = labels.save(older);
        ProjectTaskLabel newer = new ProjectTaskLabel();
        newer.setProjectId(projectId);
        newer.setName("feature");
        labels.save(newer);

        assertEquals("feature", labels.findByProjectId(projectId).get(0).getName());
        assertEquals("#f00", labels.findById(older.getId()).getColor());
        // Saving with delFlag true deletes the label softly: findById returns null and the project
        // lists only one label.
        older.setDelFlag(true);
        labels.save(older);
        assertNull(labels.findById(older.getId()));
        assertEquals(1, labels.findByProjectId(projectId).size());
    }
}
