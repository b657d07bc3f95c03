/*
 * Manages the membership records that tie users to projects, and sends the notices and push
 * messages that go with membership changes. Listing calls pick one dao query from the mix of
 * company, status and name filters, then hand the member rows' projects to ProjectService for the
 * final list. Add, remove, promote and leave operations first save the membership row, then send
 * in-app notices through NoticeService and device pushes through XgPushService. Notice failures
 * are logged and swallowed, so a saved change stays saved. Removing a member also clears that
 * member's assignments and follow flags on the project's tasks.
 */
package com.ym.tlifang.service.project;

import com.alibaba.dubbo.config.annotation.Service;
import com.github.binarywang.java.emoji.EmojiConverter;
import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.project.ProjectUserDao;
import com.ym.tlifang.model.project.ProjectMemberAddDelModel;
import com.ym.tlifang.model.user.OwnerModle;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.project.ProjectUser;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.push.XgPushService;
import com.ym.tlifang.service.system.NoticeService;
import com.ym.tlifang.service.task.TaskConcernService;
import com.ym.tlifang.service.task.TaskService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.task.Task;
import com.ym.tlifang.task.TaskConcern;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

/**
 * Spring component that Dubbo also exposes as a remote ProjectUserService, with a 30000 ms call
 * timeout; the inherited dao field is the ProjectUserDao used for all membership queries.
 */
@Component
@Service(interfaceClass = ProjectUserService.class,timeout=30000, retries = -1)
public class ProjectUserServiceImpl extends AbstractBaseService<ProjectUser, ProjectUserDao> implements ProjectUserService {

    Logger logger = LoggerFactory.getLogger(ProjectServiceImpl.class);

    @Autowired
    private ProjectService projectService;

    @Autowired
    private UserService userService;

    @Autowired
    private NoticeService noticeService;

    @Autowired
    private static EmojiConverter emojiConverter = EmojiConverter.getInstance();

    @Autowired
    private XgPushService xgPushService;

    @Autowired
    private TaskService taskService;

    @Autowired
    private TaskConcernService taskConcernService;

    /**
     * Persists the membership row through the dao and returns what the dao returns; every write in
     * this class goes through here.
     */
    @Override
    public ProjectUser save(ProjectUser projectUser){

        return dao.save(projectUser);
    }

    /**
     * Returns one page of the user's projects, or all of them when pageNo is 0. Rows are first
     * fetched as ProjectUser records and only turned into projects at the end, so every branch
     * must leave membership rows in pageInfo.
     */
    public PageInfo<Project> findByUserIdAndCompanyId(Long userId, Long companyId,Integer pageNo, Integer pageSize, User user, String status, String projectName,String languageType) {

        List<Project> projects = new ArrayList<>();
        List<ProjectUser> projectUsers = new ArrayList<>();
        PageInfo pageInfo= new PageInfo();
        Pageable pageable;
        // A missing page number is read as page 1, so only an explicit 0 selects the unpaged
        // branch.
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        // Built even when projectName is empty; it is only passed on in the branches where
        // projectName is not empty. For example, "crm" becomes "%crm%".
        String projectNameLike = "%" + projectName + "%";
        // The unpaged branch takes company into account but ignores the status and project-name
        // filters.
        if (pageNo==0) {
            if(StringUtils.isEmpty(companyId)) {
                projectUsers = dao.findByUserIdAndCompanyIdIsNull(userId);
            }else{
                projectUsers = dao.findByUserIdAndCompanyId(userId, companyId);
            }
           // Wraps the whole list as a single PageInfo, so page size matches the number of rows
           // found.
           pageInfo=PageInfo.fromList(projectUsers);
        }else {
            // Spring pages are zero-based while pageNo is one-based. For example, pageNo 3 with no
            // pageSize gives PageRequest(2, 10), which covers rows 20 to 29.
            pageable = new PageRequest(pageNo-1, StringUtils.isEmpty(pageSize) ? 10 : pageSize);
            // Four flag combinations (status given or not, name given or not) map to eight derived
            // queries, split further by whether a company id is present. A null or empty company
            // id means projects not tied to any company.
            if (StringUtils.isEmpty(companyId)) {
                if (StringUtils.isEmpty(status)){
                    if(StringUtils.isEmpty(projectName)) {
                        pageInfo = PageInfo.fromPage(dao.findByUserIdAndCompanyIdIsNullAndDelFlagFalse(userId, pageable));
                    }else{
                        pageInfo = PageInfo.fromPage(dao.findByUserIdAndCompanyIdIsNullAndProjectNameLikeAndDelFlagFalse(userId, projectNameLike,pageable));
                    }
                }else {
                    if(StringUtils.isEmpty(projectName)){
                        pageInfo = PageInfo.fromPage(dao.findByUserIdAndCompanyIdIsNullAndStatusAndDelFlagFalse(userId, status,pageable));
                    }else{
                        pageInfo = PageInfo.fromPage(dao.findByUserIdAndCompanyIdIsNullAndStatusAndProjectNameLikeAndDelFlagFalse(userId, status,projectNameLike, pageable));
                    }
                }

            }else {
                if (StringUtils.isEmpty(status)){
                    if(StringUtils.isEmpty(projectName)) {
                       pageInfo = PageInfo.fromPage(dao.findByUserIdAndCompanyIdAndDelFlagFalse(userId, companyId,pageable));
                    }else{
                        pageInfo = PageInfo.fromPage(dao.findByUserIdAndCompanyIdAndProjectNameLikeAndDelFlagFalse(userId, companyId,projectNameLike, pageable));
                   }
                }else {
                    if(StringUtils.isEmpty(projectName)) {
                        pageInfo = PageInfo.fromPage(dao.findByUserIdAndCompanyIdAndStatusAndDelFlagFalse(userId, companyId, status, pageable));
                    }else{
                        pageInfo = PageInfo.fromPage(dao.findByUserIdAndCompanyIdAndStatusAndProjectNameLikeAndDelFlagFalse(userId, companyId, status, projectNameLike,pageable));
                    }
                }
            }
        }
        // Takes the membership rows back out of the page so each one's project can be collected in
        // page order.
        projectUsers = pageInfo.getRows();
        for (ProjectUser projectUser : projectUsers) {
            projects.add(projectUser.getProject());
        }
        // The collected projects, together with the caller, company and language, go through
        // projectService.projectList. Its result replaces the rows, so the returned page holds
        // projects rather than membership rows.
        List<Project> projectList=projectService.projectList(user,projects,companyId,languageType);

        pageInfo = pageInfo.setRows(projectList);
        return pageInfo;
    }

    @Override
    public ProjectUser findByCompanyIdAndUserIdAndProjectId(Long companyId, Long userId, Long projectId) {

        // An empty company id switches to the query for memberships whose company is null. This
        // matters for personal projects, which would not match an equality test against null.
        if (StringUtils.isEmpty(companyId)) {
            return dao.findByCompanyIdIsNullAndUserIdAndProjectIdAndDelFlagFalse(userId, projectId);
        }
        return dao.findByCompanyIdAndUserIdAndProjectIdAndDelFlagFalse(companyId, userId, projectId);
    }

    /**
     * Looks up the user's active membership in a project; languageType is not passed to the dao.
     */
    @Override
    public ProjectUser findByUserIdAndProjectIdAndDelFlagFalse(Long userId, Long projectId,String languageType) {

        return dao.findByUserIdAndProjectIdAndDelFlagFalse(userId,projectId);
    }

    /**
     * Reports only whether the dao found a membership row for this user and project.
     */
    @Override
    public Boolean findByUserIdAndProjectId(Long userId, Long projectId) {

        return dao.findByUserIdAndProjectId(userId,projectId)!=null;
    }

    /**
     * Fills the given project with its active members and owner, choosing the company-null query
     * when companyId is empty, and returns the same project object.
     */
    public Project findByCompanyIdAndProjectId(Long companyId, Long projectId, Project project) {

        List<ProjectUser> projectUserList;
        if (StringUtils.isEmpty(companyId)) {
             projectUserList = dao.findByCompanyIdIsNullAndProjectIdAndDelFlagFalse(projectId);
              project=ownerModleInfo(projectUserList,project);
            return project;
        }

         projectUserList = dao.findByCompanyIdAndProjectIdAndDelFlagFalse(companyId,projectId);
        project=ownerModleInfo(projectUserList,project);
        return  project;
    }

    /**
     * Same company-null rule as above, but returns the raw membership rows without touching a
     * project.
     */
    @Override
    public List<ProjectUser> findListByCompanyIdAndProjectId(Long companyId, Long projectId) {
        if (StringUtils.isEmpty(companyId)) {
            return dao.findByCompanyIdIsNullAndProjectIdAndDelFlagFalse(projectId);
        }
        return dao.findByCompanyIdAndProjectIdAndDelFlagFalse(companyId,projectId);
    }

    /**
     * Copies each row's membership type onto its User as the manager value, so the member list
     * shows each person's role. The owner is looked up again through UserService to build the
     * OwnerModle summary.
     */
    private Project ownerModleInfo(List<ProjectUser>projectUserList,Project project) {
        List<User> members = new ArrayList<>();
        for (ProjectUser projectUser : projectUserList) {
            projectUser.getUser().setManager(projectUser.getType());
            members.add(projectUser.getUser());
            // Compares in this order because getType() is called on each row, so a row with a null
            // type fails here.
            if (projectUser.getType().equals(Constants.TypeStatus.projectOwner.getType())) {
                User user = userService.findById(projectUser.getUserId());
                OwnerModle ownerModle = new OwnerModle(user.getId(), user.getName(), user.getAvatar(), projectUser.getType());
                project.setOwnerModle(ownerModle);
            }
        project.setMembers(members);
        }
        return  project;
    }

    /**
     * Flips the star flag on a membership. A row whose status is noAsterisk becomes asterisk, and
     * every other value becomes noAsterisk. The row is saved either way and returned wrapped as a
     * success.
     */
    public ResultModel<ProjectUser> updateAsteriskProject(User user, ProjectUser projectUser) {
        if (projectUser.getStatus().equals(Constants.AsteriskStatus.noAsterisk.getType())) {
            projectUser.setStatus(Constants.AsteriskStatus.asterisk.getType());
            save(projectUser);
            return ResultModel.suc(projectUser);
        }
        projectUser.setStatus(Constants.AsteriskStatus.noAsterisk.getType());
        save(projectUser);
        return ResultModel.suc(projectUser);
    }

    /**
     * Handles an add list and a delete list in one call, adds first. Each list checks the caller's
     * role before touching anything, and each failure returns at once. Rows already saved earlier
     * in the same call stay saved when a later entry fails.
     */
    public ResultModel<Project> updateAddAndDelProjectMember(User user, ProjectMemberAddDelModel projectMemberAddDelModel, Project project,String languageType) {
        //***********************************************添加成员**************************************************************
        ProjectUser projectUser;
        // The caller must be an active member who is not an ordinary member; this allows managers
        // and owners to add.
        if (projectMemberAddDelModel.getAddUserIds() != null) {
            projectUser = findByUserIdAndProjectIdAndDelFlagFalse(user.getId(), project.getId(),languageType);
            if (projectUser == null) {
                return ResultModel.error(ResultStatus.PROJECTMEMBER_NO_EXIST,languageType);
            }
            if (projectUser.getType().equals(Constants.TypeStatus.projectOrdinaryMember.getType())) {
                return ResultModel.error(ResultStatus.PROJECTINFO_NO_LIMITS,languageType);
            }
            // Each new id is checked against the request's company before saving. An id that is
            // already a member stops the whole call, but ids earlier in the list remain added.
            for (Long addUserId : projectMemberAddDelModel.getAddUserIds()) {
                projectUser = findByCompanyIdAndUserIdAndProjectId(projectMemberAddDelModel.getCompanyId(), addUserId, project.getId());//添加成员时判断用户是否已有该项目
                if (projectUser != null) {
                    return ResultModel.error(ResultStatus.PROJECTMEMBER_REOEAT_EXIST,languageType);//用户已有该项目成员
                }
                // New members always join as ordinary members with no star.
                projectUser = new ProjectUser(addUserId, projectMemberAddDelModel.getCompanyId(), project.getId(), Constants.TypeStatus.projectOrdinaryMember.getType(), Constants.AsteriskStatus.noAsterisk.getType());
                save(projectUser);  //向项目中加入成员
                Map map = new HashMap();
                map.put("projectId", project.getId());
                map.put("action", "添加成员");
                map.put("msg", user.getName() + Constants.NoticeContent.addYouToProject.getName() + project.getName());
                map.put("msgEn", user.getName() + Constants.NoticeContent.addYouToProject.getNameEnglish() + project.getName());
                // Two notices are sent: one tells the added user who added them, and one tells the
                // owner that the user joined. Each is in its own try, so one failing does not
                // block the other or the loop.
                try {
                    noticeService.saveSendNotice(addUserId, Constants.NoticeParentType.project, Constants.NoticeType.projectSetInfo, Constants.Originator.member, user.getId(), map,"2");
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    e.printStackTrace();
                }

                // The added user is loaded so their name can be used in the owner's notice and
                // their push token can be read.
                User addedUser = userService.findById(addUserId);
                Map mapTwo = new HashMap();
                mapTwo.put("projectId", project.getId());
                mapTwo.put("action", "成员加入");
                mapTwo.put("msg", addedUser.getName() + Constants.NoticeContent.addProject.getName() + project.getName());
                mapTwo.put("msgEn", addedUser.getName() + Constants.NoticeContent.addProject.getNameEnglish() + project.getName());
                try {
                    // This notice goes to the owner id stored on the project, while the push below
                    // goes to the owner found through membership rows.
                    noticeService.saveSendNotice(project.getOwnerId(), Constants.NoticeParentType.project, Constants.NoticeType.personAttend, Constants.Originator.member, addedUser.getId(), mapTwo,"2");
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    e.printStackTrace();
                }
                if ("0".equals("0")) {
                    if (!StringUtils.isEmpty(addedUser)) {
                        if (StringUtils.isNotBlank(addedUser.getPushToken())) {
                            //收到管理员邀请加入项目的消息通知
                            xgPushService.pushTokenIosOrAndroidBelievers(addedUser.getPushToken(), Constants.TitleNotify.project.getName(), user.getName() + Constants.ContentNotify.projectInvitation.getName() + project.getName(), null, Constants.IntentType.systemNotice.getType());
                        }
                    }
                    // Finds the active owner membership and pushes only when both the row and its
                    // user exist and the token is not blank.
                    ProjectUser projectOwner = dao.findByProjectIdAndTypeAndDelFlagFalse(project.getId(), Constants.TypeStatus.projectOwner.getType());
                    if (!StringUtils.isEmpty(projectOwner) && !StringUtils.isEmpty(projectOwner.getUser())) {
                        if (StringUtils.isNotBlank(projectOwner.getUser().getPushToken())) {
                            //通知项目负责人成员加入项目
                            xgPushService.pushTokenIosOrAndroidBelievers(projectOwner.getUser().getPushToken(),Constants.TitleNotify.project.getName(),addedUser.getName() + Constants.ContentNotify.joinProject.getName() + project.getName(),null,Constants.IntentType.systemNotice.getType());
                        }
                    }
                } else {
                    if (!StringUtils.isEmpty(addedUser)) {
                        if (StringUtils.isNotBlank(addedUser.getPushToken())) {
                            //收到管理员邀请加入项目的消息通知(国外)
                            xgPushService.pushTokenForeign(addedUser.getPushToken(), Constants.TitleNotify.project.getEnglishName(), user.getName() + Constants.ContentNotify.projectInvitation.getEnglishName() + project.getName(),Constants.SHOWFLAG);
                        }
                    }

                    ProjectUser projectOwner = dao.findByProjectIdAndTypeAndDelFlagFalse(project.getId(), Constants.TypeStatus.projectOwner.getType());
                    if (!StringUtils.isEmpty(projectOwner) && !StringUtils.isEmpty(projectOwner.getUser())) {
                        if (StringUtils.isNotBlank(projectOwner.getUser().getPushToken())) {
                            //通知项目负责人成员加入项目(国外)
                            xgPushService.pushTokenForeign(projectOwner.getUser().getPushToken(),Constants.TitleNotify.project.getEnglishName(),addedUser.getName() + Constants.ContentNotify.joinProject.getEnglishName() + project.getName(),Constants.SHOWFLAG);
                        }
                    }
                }
            }
        }
        //***********************************************删除成员**************************************************************
        if (projectMemberAddDelModel.getDelUserIds() != null) {

            // A separate lookup of the caller is used because projectUser is reused for each
            // target row inside the loop.
            ProjectUser callerMember = findByUserIdAndProjectIdAndDelFlagFalse(user.getId(), project.getId(),languageType);
            if (callerMember == null) {
                return ResultModel.error(ResultStatus.PROJECTMEMBER_NO_EXIST,languageType);
            }
            // Ordinary members may not remove anyone.
            if (callerMember.getType().equals(Constants.TypeStatus.projectOrdinaryMember.getType())) {
                return ResultModel.error(ResultStatus.PROJECTINFO_NO_LIMITS,languageType);
            }

            // Each id must be an active member under the request's company. An unknown id stops
            // the call, and removals already made earlier in the loop stay in place.
            for (Long delUserId : projectMemberAddDelModel.getDelUserIds()) {
                projectUser = findByCompanyIdAndUserIdAndProjectId(projectMemberAddDelModel.getCompanyId(),delUserId,project.getId());
                if(projectUser == null){
                    return ResultModel.error(ResultStatus.PROJECTMEMBER_NO_EXIST,languageType);
                }
                // Managers may remove only ordinary members. Owners may remove anyone except an
                // owner. Any other caller type is refused. An allowed removal is a soft delete
                // through delFlag, followed by the delUserS notices.
                if (callerMember.getType().equals(Constants.TypeStatus.projectManager.getType())) {
                    if (!projectUser.getType().equals(Constants.TypeStatus.projectOrdinaryMember.getType())) {
                        return ResultModel.error(ResultStatus.PROJECTINFO_NO_LIMITS,languageType);
                    }
                    projectUser.setDelFlag(true);
                    save(projectUser);
                    delUserS(delUserId, project, user);
                } else if (callerMember.getType().equals(Constants.TypeStatus.projectOwner.getType())) {
                    if (projectUser.getType().equals(Constants.TypeStatus.projectOwner.getType())) {
                        return ResultModel.error(ResultStatus.PROJECTINFO_NO_LIMITS,languageType);
                    }
                    projectUser.setDelFlag(true);
                    save(projectUser);
                    delUserS(delUserId, project, user);
                } else {
                    return ResultModel.error(ResultStatus.PROJECTINFO_NO_LIMITS,languageType);
                }

                // Only once the removal is allowed and saved, and only for this project's tasks.
                //清除该成员负责的进行中任务的负责人
                List<Task> taskList = taskService.findByCompanyIdAndAssigneeIdAndStatusAndDelFlagFalse(projectMemberAddDelModel.getCompanyId(),delUserId,"0");
                // Only tasks with status "0" whose project matches this one lose their assignee.
                // The company-wide query is filtered here by project id.
                if (!StringUtils.isEmpty(taskList)){
                    for (Task task : taskList){
                        if (!project.getId().equals(task.getProjectId())) continue;
                        task.setAssigneeId(null);
                        taskService.save(task);
                    }
                }
                //将该成员对进行中任务的关注状态置为0
                List<Task> tasks = taskService.findByCompanyIdAndStatusAndDelFlagFalse(projectMemberAddDelModel.getCompanyId(),"0");
                // For each matching task of this project, the removed user's follow record, if one
                // exists, has its status set to "0" and is saved.
                if (!StringUtils.isEmpty(tasks)){
                    for (Task task : tasks){
                        if (!project.getId().equals(task.getProjectId())) continue;
                        TaskConcern taskConcern = taskConcernService.findByTaskIdAndUserId(task.getId(),delUserId);
                        if(!StringUtils.isEmpty(taskConcern)){
                            taskConcern.setStatus("0");
                            taskConcernService.save(taskConcern);
                        }
                    }
                }

            // A removal push goes to the removed member, then another goes to the current owner
            // membership, once for each removed id.
            if ("0".equals("0")) {
                if (!StringUtils.isEmpty(projectUser.getUser())) {
                    if (StringUtils.isNotBlank(projectUser.getUser().getPushToken())) {
                        //通知成员已被移出项目
                        xgPushService.pushTokenIosOrAndroidBelievers(projectUser.getUser().getPushToken(), Constants.TitleNotify.project.getName(), user.getName() + Constants.ContentNotify.shiftOutProject.getName() + project.getName(), null, Constants.IntentType.systemNotice.getType());
                    }
                }
                // The owner is looked up after the soft delete, so an owner who removed someone is
                // still found and notified.
                ProjectUser projectOwners = dao.findByProjectIdAndTypeAndDelFlagFalse(project.getId(), Constants.TypeStatus.projectOwner.getType());
                if (!StringUtils.isEmpty(projectOwners) && !StringUtils.isEmpty(projectOwners.getUser())) {
                    if (StringUtils.isNotBlank(projectOwners.getUser().getPushToken())) {
                        //通知项目负责人成员退出项目
                        xgPushService.pushTokenIosOrAndroidBelievers(projectOwners.getUser().getPushToken(),Constants.TitleNotify.project.getName(), projectUser.getUser().getName() + Constants.ContentNotify.exitProject.getName() + project.getName(), null, Constants.IntentType.systemNotice.getType());
                    }
                }
            } else {
                // This branch uses pushTokenForeign and adds Constants.SHOWFLAG.
                if (!StringUtils.isEmpty(projectUser.getUser())) {
                    if (StringUtils.isNotBlank(projectUser.getUser().getPushToken())) {
                        //通知成员已被移出项目(国外)
                        xgPushService.pushTokenForeign(projectUser.getUser().getPushToken(), Constants.TitleNotify.project.getName(), user.getName() + Constants.ContentNotify.shiftOutProject.getName() + project.getName(),Constants.SHOWFLAG);
                    }
                }
                // Same owner lookup and checks as the branch above; only the push call and some
                // title and content getters differ.
                ProjectUser projectOwners = dao.findByProjectIdAndTypeAndDelFlagFalse(project.getId(), Constants.TypeStatus.projectOwner.getType());
                if (!StringUtils.isEmpty(projectOwners) && !StringUtils.isEmpty(projectOwners.getUser())) {
                    if (StringUtils.isNotBlank(projectOwners.getUser().getPushToken())) {
                        //通知项目负责人成员退出项目(国外)
                        xgPushService.pushTokenForeign(projectOwners.getUser().getPushToken(),Constants.TitleNotify.project.getEnglishName(), projectUser.getUser().getName() + Constants.ContentNotify.exitProject.getEnglishName() + project.getName(),Constants.SHOWFLAG);
                    }
                }
            }

            }
        }
        // Reached only when every listed add and delete passed its checks; either list may be null
        // and is then skipped.
        return ResultModel.ok();
    }

    /**
     * Takes a member out of a project. When the leaver is the owner, ownership passes to another
     * member, or the project itself is soft-deleted if no one else is left.
     */
    public void deleteProjectUser(ProjectUser projectUser) {

        ProjectUser successor;
        if (Constants.TypeStatus.projectOwner.getType().equals(projectUser.getType())) {
            Project project = projectService.findByProjectId(projectUser.getProjectId());
            // The successor is the first active member of any non-owner type, ordered by type
            // value ascending. That ordering decides whether a manager is picked ahead of an
            // ordinary member.
            successor = findFirstByProjectIdAndTypeNotAndDelFlagFalseOrderByTypeAsc(projectUser.getProjectId(), Constants.TypeStatus.projectOwner.getType());
            // Steps run in a fixed order: delete the old owner's row, point the project's ownerId
            // at the successor, then promote the successor's membership. If the steps stopped
            // partway, the project and the membership rows would disagree about who owns the
            // project.
            if (successor != null) {
                projectUser.setDelFlag(true);
                save(projectUser);
                project.setOwnerId(successor.getUserId());
                project.setUpdateDate(new Date());
                projectService.save(project);
                successor.setType(Constants.TypeStatus.projectOwner.getType());
                successor.setUpdateDate(new Date());
                save(successor);
            } else {
                // With no other active member, both the project and the last membership are
                // soft-deleted.
                project.setDelFlag(true);
                projectService.save(project);
                projectUser.setDelFlag(true);
                save(projectUser);
            }

        } else {
            // A non-owner leaving is soft-deleted first, then the owner gets a notice and, when a
            // token is present, a push.
            projectUser.setDelFlag(true);
            save(projectUser);
            Map mapTwo = new HashMap();
            mapTwo.put("projectId", projectUser.getProjectId());
            mapTwo.put("action", "成员退出");
            mapTwo.put("msg", projectUser.getUser().getName() + Constants.NoticeContent.exitProject.getName() + projectUser.getProject().getName());
            mapTwo.put("msgEn", projectUser.getUser().getName() + Constants.NoticeContent.exitProject.getNameEnglish() + projectUser.getProject().getName());
            try {
                // The notice goes to the ownerId on the related project, and any failure is only
                // logged.
                noticeService.saveSendNotice(projectUser.getProject().getOwnerId(), Constants.NoticeParentType.project, Constants.NoticeType.PersonExit, Constants.Originator.member, projectUser.getUser().getId(), mapTwo,"2");
            }catch (Exception e){
                logger.error(e.getMessage(), e);
                e.printStackTrace();
            }

            // The push text takes the project name from the owner's membership row rather than
            // from the leaver's row.
            ProjectUser projectOwners = dao.findByProjectIdAndTypeAndDelFlagFalse(projectUser.getProjectId(), Constants.TypeStatus.projectOwner.getType());
            if (!StringUtils.isEmpty(projectOwners) && (!StringUtils.isEmpty(projectOwners.getUser()))) {
                if (StringUtils.isNotBlank(projectOwners.getUser().getPushToken())) {
                    //提醒项目负责人成员退出项目
                    xgPushService.pushTokenIosOrAndroidBelievers(projectOwners.getUser().getPushToken(),Constants.TitleNotify.project.getName(),projectUser.getUser().getName() + Constants.ContentNotify.exitProject.getName() + projectOwners.getProject().getName(),null,Constants.IntentType.systemNotice.getType());
                }
            }
        }
    }

    /**
     *@desc  删除项目成员通知
     */
    public void delUserS(Long delUserId,Project project,User user){
        //通知被删除的成员和项目负责人
        Map map = new HashMap();
        // The removed member gets a notice from the caller that they were removed from the
        // project.
        map.put("projectId", project.getId());
        map.put("action", "删除成员");
        map.put("msg", user.getName() + Constants.NoticeContent.removeProject.getName() + project.getName());
        map.put("msgEn", user.getName() + Constants.NoticeContent.removeProject.getNameEnglish() + project.getName());
        try{
            noticeService.saveSendNotice(delUserId, Constants.NoticeParentType.project, Constants.NoticeType.getProjectDelInfo, Constants.Originator.member, user.getId(), map,"2");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            e.printStackTrace();
        }

        // The removed user is loaded so the owner's "member left" notice can name them. Each of
        // the two notices is wrapped separately, so a failure in one is only logged.
        User removedUser = userService.findById(delUserId);
        Map mapTwo = new HashMap();
        mapTwo.put("projectId", project.getId());
        mapTwo.put("action", "成员退出");
        mapTwo.put("msg", removedUser.getName() + Constants.NoticeContent.exitProject.getName() + project.getName());
        mapTwo.put("msgEn", removedUser.getName() + Constants.NoticeContent.exitProject.getNameEnglish() + project.getName());
        try {
            noticeService.saveSendNotice(project.getOwnerId(), Constants.NoticeParentType.project, Constants.NoticeType.PersonExit, Constants.Originator.member, removedUser.getId(), mapTwo,"2");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            e.printStackTrace();
        }

    }

    /**
     * Toggles a member's role. An ordinary member becomes a manager; any other type is set to
     * ordinary member. The row is saved before the member is sent the matching set-manager or
     * cancel-manager notice.
     */
    public ResultModel<ProjectUser> updateProjectManager(User user, ProjectUser projectUser) {
        // The type is read before it changes, so this check decides both the new role and which
        // notice is sent.
        if (projectUser.getType().equals(Constants.TypeStatus.projectOrdinaryMember.getType())) {
            projectUser.setType(Constants.TypeStatus.projectManager.getType());
            save(projectUser);
            Map map = new HashMap();
            map.put("projectId", projectUser.getProjectId());
            map.put("action", "设为管理员");
            map.put("msg", user.getName() + Constants.NoticeContent.setProject.getName() + projectUser.getProject().getName() + Constants.NoticeContent.manager.getName());
            map.put("msgEn", user.getName() + Constants.NoticeContent.setProject.getNameEnglish() + Constants.NoticeContent.manager.getNameEnglish() + projectUser.getProject().getName());
            try {
                noticeService.saveSendNotice(projectUser.getUserId(), Constants.NoticeParentType.project, Constants.NoticeType.projectSetManager, Constants.Originator.member, user.getId(), map,"2");
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                e.printStackTrace();
            }
            return ResultModel.suc(projectUser);
        }
        // This path covers every non-ordinary type, so whatever the row held before, it is saved
        // as ordinary member.
        projectUser.setType(Constants.TypeStatus.projectOrdinaryMember.getType());
        save(projectUser);
        Map map = new HashMap();
        map.put("projectId", projectUser.getProjectId());
        map.put("action", "取消管理员");
        map.put("msg", user.getName() + Constants.NoticeContent.setProject.getName() + projectUser.getProject().getName() + Constants.NoticeContent.member.getName());
        map.put("msgEn", user.getName() + Constants.NoticeContent.setProject.getNameEnglish() + Constants.NoticeContent.member.getNameEnglish() + projectUser.getProject().getName());
        try {
            noticeService.saveSendNotice(projectUser.getUserId(), Constants.NoticeParentType.project, Constants.NoticeType.projectDelManager, Constants.Originator.member, user.getId(), map,"2");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            e.printStackTrace();
        }
        return ResultModel.suc(projectUser);
    }

    /**
     * Returns the active membership rows for one company, straight from the dao.
     */
    @Override
    public List<ProjectUser> findByCompanyIdAndDelFlagFalse(Long companyId) {
        return dao.findByCompanyIdAndDelFlagFalse(companyId);
    }

    @Override
    public List<ProjectUser> findByUserIdAndCompanyIdAndDelFlagFalse(Long userId, Long companyId) {
        return dao.findByUserIdAndCompanyIdAndDelFlagFalse(userId,companyId);
    }

    /**
     * Returns every active membership row of a project, straight from the dao.
     */
    @Override
    public List<ProjectUser> findByProjectIdAndDelFlagFalse(Long projectId) {
        return dao.findByProjectIdAndDelFlagFalse(projectId);
    }

    /**
     * Passes through to the dao. deleteProjectUser uses it to pick an owner's successor, with the
     * owner type given as the excluded type.
     */
    @Override
    public ProjectUser findFirstByProjectIdAndTypeNotAndDelFlagFalseOrderByTypeAsc(Long projectId, String type) {

        return dao.findFirstByProjectIdAndTypeNotAndDelFlagFalseOrderByTypeAsc(projectId,type);
    }
}
