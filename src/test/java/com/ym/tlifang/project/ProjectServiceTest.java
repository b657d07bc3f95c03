/*
 * Checks ProjectService for creating default and ordinary projects, updating fields, look and
 * status, handing ownership over, deleting, and building project cards and lists. Projects are
 * inserted by the ProjectTestBase helpers or created by the service. Results are read back with
 * SQL, role lookups and notice counts. Each service call receives a project freshly read by stored
 * and, where needed, the acting member's row from row, so every call sees the current database
 * state.
 */
package com.ym.tlifang.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.Constants.NoticeType;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.project.ProjectColorAvatarModel;
import com.ym.tlifang.model.project.ProjectMemberAddDelModel;
import com.ym.tlifang.service.project.ProjectService;
import com.ym.tlifang.service.project.ProjectUserService;
import com.ym.tlifang.user.User;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Projects through ProjectService.
 */
public class ProjectServiceTest extends ProjectTestBase {

    private ProjectService projects() {
        return dubbo(ProjectService.class);
    }

    /**
     * Returns null for a soft-deleted project, as the delete test relies on.
     */
    private Project stored(long id) {
        return projects().findByProjectId(id);
    }

    private ProjectUser row(User user, long project) {
        return dubbo(ProjectUserService.class).findByUserIdAndProjectIdAndDelFlagFalse(user.getId(), project, CN);
    }

    @Test
    public void defaultProjectsComeWithPanelAndFolder() {
        User user = user("p1");
        long company = company();
        // Called once with no company under CN and once with a company under US. The code chooses
        // the language of the default project and panel names.
        projects().saveDefaultProjectAndDefaultPanel(user.getId(), null, CN);
        projects().saveDefaultProjectAndDefaultPanel(user.getId(), company, "US");

        // The personal default project has a null company_id and type '1', and the user owns it
        // with role "1". It gets one panel with sort 1 and type '1' and one file folder of type
        // '2' keyed by the project id.
        long own = jdbc.queryForObject("select id from tlf_project where owner_id = ? and company_id is null and type = '1' and name = '默认个人项目'", Long.class, user.getId());
        assertEquals("1", role(user, own));
        assertEquals("默认面板", one("select name from tlf_task_panel where project_id = ? and sort = 1 and type = '1'", own));
        assertEquals(1, count("select count(*) from tlf_file_folder where key_id = ? and type = '2'", own));
        // The company default project carries English names, and its member row records the
        // company id.
        long shared = jdbc.queryForObject("select id from tlf_project where owner_id = ? and company_id = ? and name = 'Default company project'", Long.class, user.getId(), company);
        assertEquals("Default panel", one("select name from tlf_task_panel where project_id = ?", shared));
        assertEquals(String.valueOf(company), one("select company_id from tlf_project_user where project_id = ?", shared));
    }

    @Test
    public void createProjectDrawsColourAndLogoAndAddsMembers() {
        User owner = user("p2o");
        User member = user("p2m");
        Project project = new Project();
        String name = unique("plan");
        // The name ends in an emoji written as a surrogate pair. The stored name shows it replaced
        // by the ":grinning:" alias text.
        project.setName(name + " \uD83D\uDE00");
        project.setCompanyId(company());
        project.setDateDue(days(3));
        project.setAdduser(list(owner.getId(), member.getId()));
        long id = projects().createProject(project, owner, CN).getData().getId();

        Map<String, Object> row = jdbc.queryForMap("select * from tlf_project where id = ?", id);
        assertEquals(name + " :grinning:", row.get("name"));
        assertEquals(owner.getId(), row.get("owner_id"));
        // Colour and logo are drawn by the service; the test checks only that each stored value is
        // a label_ch of a color_type or logo_type dictionary row.
        assertEquals(1, count("select count(*) from tlf_dictionary where type = 'color_type' and label_ch = ?", row.get("color")));
        assertEquals(1, count("select count(*) from tlf_dictionary where type = 'logo_type' and label_ch = ?", row.get("logo")));
        // The acting user becomes owner "1" and the other listed user an ordinary member "3", and
        // a default panel is created.
        assertEquals("1", role(owner, id));
        assertEquals("3", role(member, id));
        assertEquals(1, count("select count(*) from tlf_task_panel where project_id = ? and name = '默认面板'", id));
    }

    @Test
    public void createProjectRefusesAPastDueDate() {
        User owner = user("p2x");
        Project project = new Project();
        project.setName(unique("late"));
        // A due date one day in the past is refused with PARAM_ERROR, and no project is written
        // for the owner.
        project.setDateDue(days(-1));
        project.setAdduser(list(owner.getId()));
        assertEquals(ResultStatus.PARAM_ERROR.getCode(), projects().createProject(project, owner, CN).getCode());
        assertEquals(0, count("select count(*) from tlf_project where owner_id = ?", owner.getId()));
    }

    @Test
    public void updateProjectAppliesGivenFieldsAndRefusesPastDueDate() {
        User owner = user("p3");
        long id = project(company(), owner);
        Project change = new Project();
        change.setName("renamed");
        change.setTaskLayoutStyle("2");
        // A past due date makes the whole update fail, so even the new name is not stored.
        change.setDateDue(days(-2));
        assertEquals(ResultStatus.PARAM_ERROR.getCode(), projects().updateProject(owner, stored(id), change, CN).getCode());
        assertEquals(0, count("select count(*) from tlf_project where id = ? and name = 'renamed'", id));
        change.setDateDue(days(5));
        // With a future due date, the name and task layout style from change are both applied.
        projects().updateProject(owner, stored(id), change, CN);
        assertEquals("renamed 2", one("select concat(name, ' ', task_layout_style) from tlf_project where id = ?", id));

        ProjectColorAvatarModel look = new ProjectColorAvatarModel();
        look.setColor("#123456");
        look.setLogo("moon-b");
        // Colour and logo are stored exactly as given in the model.
        projects().updateLogoAndColorProject(owner, look, stored(id));
        assertEquals("#123456 moon-b", one("select concat(color, ' ', logo) from tlf_project where id = ?", id));
    }

    @Test
    public void handOverMakesTheMemberOwner() {
        User owner = user("p4o");
        User member = user("p4m");
        long id = project(company(), owner, member);
        // The handover takes the owner's membership row and the target user id. The owner drops to
        // manager "2" and the member becomes owner "1" in both tables. The member gets a
        // ProjectMakeOver notice, and one tlf_dynamic row is logged for the old owner.
        assertTrue(projects().updateHandProject(owner, row(owner, id), stored(id), member.getId(), CN).isSuccess());
        assertEquals(member.getId(), jdbc.queryForObject("select owner_id from tlf_project where id = ?", Long.class, id));
        assertEquals("2", role(owner, id));
        assertEquals("1", role(member, id));
        assertEquals(1, notices(member, NoticeType.ProjectMakeOver));
        assertEquals(1, count("select count(*) from tlf_dynamic where parent_type_id = ? and user_id = ?", id, owner.getId()));
    }

    @Test
    public void handOverToANonMemberIsRefusedAndKeepsTheOwner() {
        User owner = user("p4x");
        long id = project(company(), owner);
        // Handing over to a user who is not a member returns PROJECTMEMBER_NO_EXIST, and the owner
        // keeps role "1".
        ResultModel<Project> result = projects().updateHandProject(owner, row(owner, id), stored(id), user("p4s").getId(), CN);
        assertEquals(ResultStatus.PROJECTMEMBER_NO_EXIST.getCode(), result.getCode());
        assertEquals("1", role(owner, id));
    }

    @Test
    public void completeAndReactivateNotifyEveryMember() {
        User owner = user("p5o");
        User member = user("p5m");
        long id = project(company(), owner, member);
        ProjectMemberAddDelModel status = new ProjectMemberAddDelModel();
        // Status "1" completes the project. Every member, the owner included, gets a projectFinish
        // notice, and one tlf_dynamic row is logged for the owner.
        status.setStatus("1");
        assertEquals("1", projects().updateProjectStatus(owner, stored(id), status, CN).getData().getStatus());
        assertEquals("1", one("select status from tlf_project where id = ?", id));
        assertEquals(1, notices(member, NoticeType.projectFinish));
        assertEquals(1, notices(owner, NoticeType.projectFinish));
        assertEquals(1, count("select count(*) from tlf_dynamic where parent_type_id = ? and user_id = ?", id, owner.getId()));

        // Setting status "0" reactivates the project and sends the member a ProjectReactivate
        // notice.
        status.setStatus("0");
        projects().updateProjectStatus(owner, stored(id), status, CN);
        assertEquals("0", one("select status from tlf_project where id = ?", id));
        assertEquals(1, notices(member, NoticeType.ProjectReactivate));
    }

    @Test
    public void deleteProjectSoftDeletesItAndItsMembers() {
        long id = project(company(), user("p5d"), user("p5e"));
        // delProject soft-deletes the project and all its member rows. findByProjectIdNotFlag
        // still finds it, and a second delete returns PROJECT_NO_EXIST.
        assertTrue(projects().delProject(id, CN).isSuccess());
        assertEquals(0, count("select count(*) from tlf_project_user where project_id = ? and del_flag = 0", id));
        assertNull(stored(id));
        assertEquals(id, (long) projects().findByProjectIdNotFlag(id).getId());
        assertEquals(ResultStatus.PROJECT_NO_EXIST.getCode(), projects().delProject(id, CN).getCode());
    }

    @Test
    public void projectCardAndListCarryMembersAndCounts() {
        User owner = user("p6o");
        User member = user("p6m");
        long company = company();
        long id = project(company, owner, member);
        // Two tasks that differ in status and in creation day: one finished and created now, one
        // ongoing and created two days ago.
        insert("insert into tlf_task (project_id, status, create_date, del_flag) values (?, '1', now(), 0)", id);
        insert("insert into tlf_task (project_id, status, create_date, del_flag) values (?, '0', now() - interval 2 day, 0)", id);

        Project card = projects().projectInfo(member, stored(id), company, CN).getData();
        // For these rows the card counts 2 members, 1 task for today, 1 finished task and 2 tasks
        // in all.
        assertEquals(list(2, 1, 1, 2), list(card.getMemberCount(), card.getTodayTask(), card.getFinishTask(), card.getTasksCount()));
        // The asterisk is the viewing member's own star flag, which is unset here.
        assertEquals("0", card.getAsterisk());
        assertEquals(owner.getId(), card.getOwnerModle().getId());
        assertEquals(2, card.getMembers().size());
        // A user who is not a member gets PROJECTMEMBER_NO_EXIST instead of a card.
        assertEquals(ResultStatus.PROJECTMEMBER_NO_EXIST.getCode(), projects().projectInfo(user("p6s"), stored(id), company, CN).getCode());

        String name = one("select name from tlf_project where id = ?", id);
        ProjectUserService members = dubbo(ProjectUserService.class);
        // Page 1 of size 10, with status "0" and the name minus its first character, finds the
        // project along with its member count.
        List<Project> page = members.findByUserIdAndCompanyId(member.getId(), company, 1, 10, member, "0", name.substring(1), CN).getRows();
        assertEquals(id, (long) page.get(0).getId());
        assertEquals(2, (int) page.get(0).getMemberCount());
        // Page 0 with a null size, status and name still returns the one project.
        assertEquals(1, members.findByUserIdAndCompanyId(member.getId(), company, 0, null, member, null, null, CN).getRows().size());

        // Making member a manager here and the owner of a new project lets both list calls be
        // checked for per-project roles.
        jdbc.update("update tlf_project_user set type = '2' where user_id = ? and project_id = ?", member.getId(), id);
        long own = project(company, member);
        // projectList and the paged member list must agree. Sorted by id, this project, inserted
        // first, shows member as manager "2", and his own project shows him as owner "1".
        for (List<Project> both : list(projects().projectList(member, list(stored(id), stored(own)), company, CN),
                members.findByUserIdAndCompanyId(member.getId(), company, 1, 10, member, null, null, CN).getRows())) {
            assertEquals(list("2", "1"), both.stream().sorted(Comparator.comparing(Project::getId)).map(p -> p.getMembers().stream()
                    .filter(u -> u.getId().equals(member.getId())).findFirst().get().getManager()).collect(Collectors.toList()));
        }
    }
}
