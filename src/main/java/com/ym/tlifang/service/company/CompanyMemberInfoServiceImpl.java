/*
 * Manages a company's membership records: adding members directly or as pending applications,
 * approving or rejecting applications, editing members, switching manager status, and removing
 * members either by another user or by their own exit. Writes to the member record go through save
 * to the DAO inherited from AbstractBaseService. The larger flows also work through other
 * services: user/company relation rows, the user's current company, project ownership, folder
 * permissions, attendance, tasks, approval templates, in-app notices, activity entries and device
 * pushes. Removal and exit run the same cleanup steps and then pick the user's current company
 * again from the adopted memberships that remain.
 */
package com.ym.tlifang.service.company;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.approval.ApprovalTemplate;
import com.ym.tlifang.attendance.AttendanceUser;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.company.CompanyMemberInfo;
import com.ym.tlifang.company.CompanyUserRelation;
import com.ym.tlifang.dao.company.CompanyMemberInfoDao;
import com.ym.tlifang.file.FileFolderPowerEntity;
import com.ym.tlifang.model.company.AccountSearchModel;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.project.ProjectUser;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.approval.ApprovalTemplateService;
import com.ym.tlifang.service.attendance.AttendanceUserService;
import com.ym.tlifang.service.file.FileFolderPowerService;
import com.ym.tlifang.service.project.ProjectService;
import com.ym.tlifang.service.project.ProjectUserService;
import com.ym.tlifang.service.push.XgPushService;
import com.ym.tlifang.service.system.DynamicService;
import com.ym.tlifang.service.system.NoticeService;
import com.ym.tlifang.service.task.TaskConcernService;
import com.ym.tlifang.service.task.TaskService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.task.Task;
import com.ym.tlifang.task.TaskConcern;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.JsonUtil;
import com.ym.tlifang.util.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * CompanyMemberInfoServiceImpl
 *
 * 描述：企业成员服务实现
 */
@Component
@Service(interfaceClass = CompanyMemberInfoService.class, timeout = 100000, retries = -1)
public class CompanyMemberInfoServiceImpl extends AbstractBaseService<CompanyMemberInfo, CompanyMemberInfoDao> implements CompanyMemberInfoService {

    /**
     * Named after the service interface rather than this implementation class, so its entries are
     * logged under the interface's name.
     */
    Logger logger = LoggerFactory.getLogger(CompanyMemberInfoService.class);

    /**
     * Relation rows linking a user to a company; where this class creates or looks up one of them,
     * it passes the company id in the third position as well as the second.
     */
    @Autowired
    private CompanyUserRelationService companyUserRelationService;

    /**
     * Stores and sends in-app notices; every call to it in this class sits in a try/catch, so a
     * failed notice is logged and the surrounding change still completes.
     */
    @Autowired
    private NoticeService noticeService;

    /**
     * Records activity entries after an approval or a manager change; these calls are not wrapped
     * in try/catch, so their exceptions reach the caller.
     */
    @Autowired
    private DynamicService dynamicService;

    /**
     * Used by removal and exit to clear the member as assignee on the company's tasks with status
     * "0".
     */
    @Autowired
    private TaskService taskService;

    /**
     * Used by removal and exit to reset the member's concern rows on the company's tasks with
     * status "0".
     */
    @Autowired
    private TaskConcernService taskConcernService;

    /**
     * Project participant rows; removal and exit either hand a project the member owns to another
     * participant or soft-delete the project.
     */
    @Autowired
    private ProjectUserService projectUserService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private UserService userService;

    @Autowired
    private AttendanceUserService attendanceUserService;

    @Autowired
    private ApprovalTemplateService approvalTemplateService;

    /**
     * Sends device pushes to a user's stored push token; it is called only when that token is not
     * blank.
     */
    @Autowired
    private XgPushService xgPushService;

    /**
     * Folder permission rows; removal and exit hand power type "0" on a folder to another holder
     * before deleting the member's rows.
     */
    @Autowired
    private FileFolderPowerService fileFolderPowerService;

    @Autowired
    private ProjectService projectService;

    /**
     * 功能描述：添加、修改团队成员
     * 参数：CompanyMemberInfo 企业成员
     * 返回：CompanyMemberInfo
     **/
    @Override
    public CompanyMemberInfo save(CompanyMemberInfo companyMemberInfo) {
        // Returns whatever the DAO returns; updateAuditCompanyMember replaces its local reference
        // with this result before reading the user and company from it.
        return dao.save(companyMemberInfo);
    }

    /**
     * 功能描述：查询团队成员
     * 参数：Long 企业id
     * 参数：Long 用户id
     * 参数：String 审核状态
     * 返回：CompanyMemberInfo
     **/
    @Override
    public CompanyMemberInfo findByCompanyIdAndUserIdAndStatus(Long companyId, Long userId, String status) {
        // Only rows whose delete flag is false match, so a rejected or removed member yields null
        // even when the status argument matches.
        return dao.findByCompanyIdAndUserIdAndStatusAndDelFlagFalse(companyId, userId, status);
    }

    /**
     * 功能描述：根据参数返回用户的管理状态
     * 参数：Long 企业id
     * 参数：Long 用户id
     * 参数：String 审核状态
     * 返回：String
     **/
    @Override
    public String findManagerByCompanyIdAndUserIdAndStatus(Long companyId, Long userId, String status) {
        // Returns the manager value as the DAO reads it; callers compare it against the
        // Constants.ManagerStatus types themselves.
        return dao.findManagerByCompanyIdAndUserIdAndStatus(companyId, userId, status);
    }

    /**
     * 功能描述：查询团队成员
     * 参数：Long 企业id
     * 返回：List<CompanyMemberInfo>
     **/
    @Override
    public List<CompanyMemberInfo> findByCompanyId(Long companyId) {
        // No status filter is applied, so pending applicants are returned alongside adopted
        // members, as long as they are not soft-deleted.
        return dao.findByCompanyIdAndDelFlagFalse(companyId);
    }

    /**
     * 功能描述：查询团队成员
     * 参数：Long 企业id
     * 参数：String 审核状态
     * 返回：List<CompanyMemberInfo>
     **/
    @Override
    public List<CompanyMemberInfo> findByCompanyIdAndStatus(Long companyId, String status) {
        return dao.findByCompanyIdAndStatusAndDelFlagFalse(companyId, status);
    }

    /**
     * 功能描述：根据id查询团队成员信息
     * 参数：公司成员id
     * 返回：CompanyMemberInfo
     **/
    public CompanyMemberInfo findByIdAndDelFlag(Long companyMemberId) {
        // Passes false as the delete flag, so soft-deleted records are not found and the result is
        // null for them.
        return dao.findByIdAndDelFlag(companyMemberId, false);
    }

    /**
     * 功能描述：根据用户id和状态查询公司和用户关系对象
     * 参数：用户id
     * 参数：审核状态
     * 返回：List<CompanyMemberInfo>
     */
    public List<CompanyMemberInfo> findByUserIdAndStatus(Long userId, String status) {
        // deleteCompanyMember and reduceCompanyMember call this after soft-deleting the
        // membership, so the list holds only the user's remaining memberships and its first
        // element becomes the fallback current company.
        return dao.findByUserIdAndStatusAndDelFlagFalse(userId, status);
    }

    /**
     * 功能描述：根据参数判断用户在企业中的权限
     * 参数：Long 企业id
     * 参数：Long 用户id
     * 返回真假
     **/
    @Override
    public Boolean havePower(Long companyId, Long userId) {
        // Only an adopted, non-deleted membership counts; a pending or rejected application is
        // treated the same as no membership at all.
        CompanyMemberInfo companyMemberInfo = dao.
                findByCompanyIdAndUserIdAndStatusAndDelFlagFalse(companyId, userId, Constants.AuditStatus.adopt.getType());
        // With no adopted membership the answer is true, the same as for an ordinary member.
        if(companyMemberInfo == null){
            return true;
        }
        // Returns true for an ordinary member and false for any other manager value.
        if (Constants.ManagerStatus.companyOrdinaryMember.getType().equals(companyMemberInfo.getManager())) {
            return true;
        }
        // Reached for owners, managers and any other manager value, including null, because equals
        // is called on the constant; for example, a member whose manager value is the manager type
        // gets false.
        return false;
    }

    /**
     * 功能描述：根据条件查询用户公司中的人
     * 参数：User user 用户对象
     * 参数：Boolean 查询的人是否是同一公司中的人
     * 返回：AccountSearchModel
     **/
    public AccountSearchModel queryInfo(User user,Boolean isMember){
        // Copies only the user's id, name, email, mobile and avatar, plus the caller's isMember
        // flag; user must not be null because its getters are called directly.
        return new AccountSearchModel(user.getId(),user.getName(),user.getEmail(),user.getMobile(),user.getAvatar(),isMember);
    }

    /**
     * 功能描述：添加企业成员
     * 参数：company 企业
     * 参数：addUser 要添加的用户
     * 返回：ResultModel
     **/
    public ResultModel<CompanyMemberInfo> createMember(Company company,  User addUser) {
        //保存企业信息成员到数据库
        CompanyMemberInfo companyMemberInfo = new CompanyMemberInfo(addUser.getId(), company.getId(), addUser.getEmail(), addUser.getMobile(),Constants.AuditStatus.adopt.getType());
        // Unlike createCompanyMemberInfo, this saves the member as adopted directly and sends no notice
        // to owners or managers.
        save(companyMemberInfo);
        //保存成员和企业的关系
        CompanyUserRelation companyUserRelation = new CompanyUserRelation(addUser.getId(), company.getId(), company.getId());
        // The relation is built with the company id in both the company and third position, the
        // same shape createCompanyMemberInfo uses and the reject branch of
        // updateAuditCompanyMember looks up.
        companyUserRelationService.save(companyUserRelation);
        // Returns an empty success result rather than the saved member, although the declared type
        // carries CompanyMemberInfo.
        return ResultModel.ok();
    }

    /**
     * 功能描述：添加企业成员
     * 参数：user 要添加成员
     * 参数：company 要添加公司
     * 参数：userId 操作者
     * 返回：Company
     **/
    public Company createCompanyMemberInfo(User user,Company company, Long userId) {
        //保存企业信息成员到数据库，状态为待审核
        CompanyMemberInfo companyMemberInfo = new CompanyMemberInfo(user.getId(), company.getId(), user.getEmail(), user.getMobile(),Constants.AuditStatus.AuditMember.getType());
        // The record starts in the AuditMember status, so havePower and the adopted-status queries
        // ignore it until updateAuditCompanyMember approves it.
        save(companyMemberInfo);
        //保存成员和企业的关系
        CompanyUserRelation companyUserRelation = new CompanyUserRelation(user.getId(), company.getId(), company.getId());
        // The relation row is created at application time; a later rejection finds it and
        // soft-deletes it.
        companyUserRelationService.save(companyUserRelation);
        //查询公司主人或管理员id集合
        List<Long> userIdList = findByParams(company.getId(), Constants.ManagerStatus.companyOwner.getType(), Constants.ManagerStatus.companyManager.getType());
        for (Long uId : userIdList) {
            // A fresh map for each recipient; msg and msgEn are built as applicant name, then the
            // fixed applyCompany phrase, then the company name.
            Map mapTwo = new HashMap();
            mapTwo.put("companyId",company.getId());
            mapTwo.put("action","申请加入");
            mapTwo.put("msg",user.getName() + Constants.NoticeContent.applyCompany.getName() + company.getName() );
            mapTwo.put("msgEn", user.getName()+Constants.NoticeContent.applyCompany.getNameEnglish()+company.getName() );
            try {
                // The applicant is passed as originator and "2" as the final argument; the notice
                // sent to the applicant on approval passes "1" instead.
                noticeService.saveSendNotice(uId, Constants.NoticeParentType.company, Constants.NoticeType.applyAdd,
                        Constants.Originator.member,user.getId(),mapTwo,"2");
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                e.printStackTrace();
            }
        }
        // Returns the same company object it was given, unchanged.
        return company;
    }

    /**
     * 功能描述：审核企业成员
     * 参数：user 审核人
     * 参数：companyMemberInfo 待审核成员
     * 参数：status  审核结果，通过或驳回
     * 返回：ResultModel
     **/
    public ResultModel<Company> updateAuditCompanyMember(User user, CompanyMemberInfo companyMemberInfo, String status,String languageType) {
        //如果审核员选择同意成员则执行以下操作(更新成员的`审核状态`到数据库并且更新公司成员和企业关系的`分组id`到数据库)
        if (status.equals(Constants.AuditStatus.adopt.getType())) {
            // Status is set and saved before counting, so findByCompanyCount already includes this
            // membership. A user whose first approval this is gets a count of 1 and has their
            // current company set to this one; a user already in one other company gets 2 and
            // keeps their current company.
            companyMemberInfo.setStatus(status);
            companyMemberInfo = save(companyMemberInfo);
            //查询用户现在加入企业数量
            int companyCount = findByCompanyCount(companyMemberInfo.getUserId());
            if (companyCount == 1){
                User userInfo = userService.findById(companyMemberInfo.getUserId());
                if (userInfo == null) {
                    // Returning here leaves the membership already saved as adopted, with no
                    // notices or activity entry created.
                    return ResultModel.error(ResultStatus.ACCOUNT_NO_EXIST,languageType);
                }
                userInfo.setCurrentCompany(companyMemberInfo.getCompanyId());
                userService.save(userInfo);
            }
            // getCompany() and, further down, getUser() are dereferenced on the saved entity while
            // building message text, so that entity must carry both.
            Map map = new HashMap();
            map.put("companyId",companyMemberInfo.getCompanyId());
            map.put("action","加入团队");
            map.put("msg",Constants.NoticeContent.wishAddCompany.getName() + companyMemberInfo.getCompany().getName() + Constants.NoticeContent.startWork.getName());
            map.put("msgEn",Constants.NoticeContent.wishAddCompany.getNameEnglish() + companyMemberInfo.getCompany().getName() + Constants.NoticeContent.startWork.getNameEnglish());
            //消息推送(加入团队)
            try {
                // The approved applicant is both the recipient and the originator id of this
                // notice.
                noticeService.saveSendNotice(companyMemberInfo.getUserId(), Constants.NoticeParentType.company,
                        Constants.NoticeType.companySetInfo,Constants.Originator.member,companyMemberInfo.getUserId(),map,"1");
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                e.printStackTrace();
            }

            //查询公司主人或管理员id集合
            List<Long> userIdList = findByParams(companyMemberInfo.getCompanyId(), Constants.ManagerStatus.companyOwner.getType(), Constants.ManagerStatus.companyManager.getType());
            // Each owner and manager gets a member-joined notice; a failure for one recipient is
            // logged and the loop goes on to the next one.
            for (Long uId : userIdList) {
                Map mapTwo = new HashMap();
                mapTwo.put("companyId",companyMemberInfo.getCompanyId());
                mapTwo.put("action","成员加入");
                mapTwo.put("msg",Constants.NoticeContent.welcome.getName() + companyMemberInfo.getUser().getName() + Constants.NoticeContent.addCompany.getName() + companyMemberInfo.getCompany().getName() );
                mapTwo.put("msgEn",Constants.NoticeContent.welcome.getNameEnglish() + companyMemberInfo.getUser().getName() + Constants.NoticeContent.addCompany.getNameEnglish() + companyMemberInfo.getCompany().getName());

                //消息推送(新加成员)
                try {
                    noticeService.saveSendNotice(uId, Constants.NoticeParentType.company, Constants.NoticeType.companyAdd,
                            Constants.Originator.member,companyMemberInfo.getUserId(),mapTwo,"2");
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    e.printStackTrace();
                }
            }


            //动态数据存入(申请加入同意在动态内显示)
            dynamicService.saveDynamic(companyMemberInfo.getUserId(), Constants.DynamicParentType.company,companyMemberInfo.getCompanyId(),
                    Constants.DynamicOriginatorType.onboarding, user.getId(),
                    Constants.DynamicType.addCompany.getName(), Constants.DynamicActionType.companyMember,
                    Constants.DynamicType.addCompany.getNameEnglish());
        }
        //如果审核员选择拒绝成员则执行以下操作
        else if (status.equals(Constants.AuditStatus.reject.getType())) {
            // The relation is found by user, company, and the company id again in the department
            // position; if it is missing an error is returned before the member record is touched.
            CompanyUserRelation companyUserRelation = companyUserRelationService.findByUserIdAndCompanyIdAndDepartmentId(
                    companyMemberInfo.getUserId(), companyMemberInfo.getCompanyId(), companyMemberInfo.getCompanyId());
            if (companyUserRelation == null) {
                return ResultModel.error(ResultStatus.COMPANYMEMBERS_NO_EXIST,languageType);
            }
            // Rejection soft-deletes the relation and the member record, keeping the reject status
            // on the member; the member is saved only after the notice attempt.
            companyUserRelation.setDelFlag(true);
            companyUserRelationService.save(companyUserRelation);
            companyMemberInfo.setStatus(Constants.AuditStatus.reject.getType());
            companyMemberInfo.setDelFlag(true);
            //推送消息
            Map map = new HashMap();
            map.put("companyId",companyMemberInfo.getCompanyId());
            map.put("action","拒绝加入");
            map.put("msg",Constants.NoticeContent.rejectYouAddCompany.getName() + companyMemberInfo.getCompany().getName());
            map.put("msgEn",Constants.NoticeContent.rejectYouAddCompany.getNameEnglish() + companyMemberInfo.getCompany().getName());
            //消息推送(拒绝成员)
            try {
                noticeService.saveSendNotice(companyMemberInfo.getUserId(), Constants.NoticeParentType.company,
                        Constants.NoticeType.rejectAdd,Constants.Originator.member,companyMemberInfo.getUserId(),map,"1");
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                e.printStackTrace();
            }
            //拒绝审核的成员(更新数据到数据)
            save(companyMemberInfo);
        }
        // status must not be null, since equals is called on it; any value other than adopt or
        // reject falls through both branches and returns ok without changes.
        return ResultModel.ok();
    }

    /**
     * 功能描述：更新成员在企业库中的信息
     * 参数：oldCompanyMemberInfo 要修改的成员信息
     * 参数：companyMemberInfo 用户传来的数据
     * 返回：CompanyMemberInfo
     **/
    public CompanyMemberInfo updateCompanyMember(CompanyMemberInfo oldCompanyMemberInfo, CompanyMemberInfo companyMemberInfo) {
        //更新成员的邮箱
        if (!StringUtils.isEmpty(companyMemberInfo.getEmail())) {
            // Each field is copied only when the incoming value is not empty, so a partial update
            // leaves the other fields unchanged and none of them can be cleared through this
            // method.
            oldCompanyMemberInfo.setEmail(companyMemberInfo.getEmail());
        }
        //更新成员的手机号码
        if (!StringUtils.isEmpty(companyMemberInfo.getMobile())) {
            oldCompanyMemberInfo.setMobile(companyMemberInfo.getMobile());
        }
        //更新成员的管理资格
        if (!StringUtils.isEmpty(companyMemberInfo.getManager())) {
            // Sets the manager value as given, without the notices, activity entries and pushes
            // that updateManager sends.
            oldCompanyMemberInfo.setManager(companyMemberInfo.getManager());
        }
        //修改团队成员的职位
        if (!StringUtils.isEmpty(companyMemberInfo.getWorkers())) {
            oldCompanyMemberInfo.setWorkers(companyMemberInfo.getWorkers());
        }
        //更新数据到数据库
        return save(oldCompanyMemberInfo);
    }

    /**
     * 功能描述：删除企业成员
     * 参数：user 操作人
     * 参数：companyMember 要删除的成员
     * 参数：companyMemberInfo 成员的企业记录
     * 参数：languageType 语言类型
     * 返回：ResultModel
     **/
    public ResultModel<CompanyMemberInfo> deleteCompanyMember(User user, User companyMember, CompanyMemberInfo companyMemberInfo,String languageType) {
        //判断删除人是否为创建分享人,修改此人创建的文件的支持主权限
        List<FileFolderPowerEntity> fileFolderPowerEntityList = fileFolderPowerService.findByUserIdAndPowerTypeAndDelFlagFalse(companyMemberInfo.getUserId(), "0", "1");
        // The query looks for the member's folder rows with power type "0", passing "1". For each
        // one, the non-deleted holder with the lowest power type other than "0" is promoted to
        // "0", and only then is the member's own row deleted. When the folder has no other holder,
        // the member's row is left in place.
        if (fileFolderPowerEntityList.size()>0){
            for (FileFolderPowerEntity fileFolderPowerEntity : fileFolderPowerEntityList){
                // Ascending order picks, for example, a holder with "1" over one with "2"; the
                // promoted row is stamped with the operator's id and the current time.
                FileFolderPowerEntity newAdminPower = fileFolderPowerService.findFirstByFileFolderIdAndPowerTypeNotAndDelFlagFalseOrderByPowerTypeAsc(fileFolderPowerEntity.getFileFolderId(), "0");
                if (newAdminPower != null){
                    newAdminPower.setPowerType("0");
                    newAdminPower.setUpdateBy(user.getId());
                    newAdminPower.setUpdateDate(new Date());
                    fileFolderPowerService.saveEntity(newAdminPower);
                    fileFolderPowerService.delFileFolderPower(fileFolderPowerEntity.getFileFolderId(), fileFolderPowerEntity.getUserId());
                }
            }
        }
        //删除该成员的其余文件夹权限
        List<FileFolderPowerEntity> fileFolderPowerNoAdminList = fileFolderPowerService.findByUserIdAndPowerTypeAndDelFlagFalse(companyMemberInfo.getUserId(), "0", "2");
        // Rows returned for the same query with "2" are deleted with no transfer of power.
        if (fileFolderPowerNoAdminList.size()>0){
            for (FileFolderPowerEntity fileFolderPowerEntity : fileFolderPowerNoAdminList){
                fileFolderPowerService.delFileFolderPower(fileFolderPowerEntity.getFileFolderId(), fileFolderPowerEntity.getUserId());
            }
        }
        //修改项目主人
        List<ProjectUser> projectUserList = projectUserService.findByUserIdAndCompanyIdAndDelFlagFalse(companyMember.getId(), companyMemberInfo.getCompanyId());
        // Participant rows are looked up by the removed user's id and limited to this company.
        if (!StringUtils.isEmpty(projectUserList)) {
            for (ProjectUser projectUser : projectUserList) {
                //成员是项目主人时需先转移主人身份
                if (Constants.TypeStatus.projectOwner.getType().equals(projectUser.getType())) {
                    Project project = projectService.findByProjectId(projectUser.getProjectId());
                    //查找项目中除主人外类型最靠前的一个参与人(作为删除主人后新产生的主人)
                    ProjectUser projectUserOne = projectUserService.findFirstByProjectIdAndTypeNotAndDelFlagFalseOrderByTypeAsc(projectUser.getProjectId(), Constants.TypeStatus.projectOwner.getType());
                    // When another participant exists, they take over: their row becomes the owner
                    // type, the project's ownerId is set to them, and then the old owner's row is
                    // soft-deleted. With no other participant, the project itself is soft-deleted
                    // along with the row.
                    if (projectUserOne != null){
                        projectUserOne.setType(Constants.TypeStatus.projectOwner.getType());
                        projectUserOne.setUpdateDate(new Date());
                        projectUserService.save(projectUserOne);
                        // A missing project does not stop the change; only the participant rows
                        // are updated in that case.
                        if (project != null){
                            project.setOwnerId(projectUserOne.getUserId());
                            projectService.save(project);
                        }
                        projectUser.setDelFlag(true);
                        projectUser.setUpdateDate(new Date());
                        projectUserService.save(projectUser);
                    }else{
                        if (project != null){
                            project.setDelFlag(true);
                            projectService.save(project);
                        }
                        projectUser.setDelFlag(true);
                        projectUser.setUpdateDate(new Date());
                        projectUserService.save(projectUser);
                    }
                } else {
                    // A participation that is not ownership is simply soft-deleted.
                    projectUser.setDelFlag(true);
                    projectUser.setUpdateDate(new Date());
                    projectUserService.save(projectUser);
                }
            }
        }
        //删除打卡用户中的信息
        AttendanceUser attendanceUser = attendanceUserService.findByUserIdAndDelFlagFalse(companyMemberInfo.getUserId(), companyMemberInfo.getCompanyId());
        // Attendance is looked up by user and company and a single row is soft-deleted when found.
        if (attendanceUser != null) {
            attendanceUser.setDelFlag(true);
            attendanceUserService.save(attendanceUser);
        }
        //清除成员作为执行人的任务
        List<Task> taskList = taskService.findByCompanyIdAndAssigneeIdAndStatusAndDelFlagFalse(companyMemberInfo.getCompanyId(), companyMemberInfo.getUserId(), "0");
        // Only this company's tasks with status "0" lose the member as assignee; tasks with other
        // statuses keep the assignee.
        if (!StringUtils.isEmpty(taskList)) {
            for (Task task : taskList) {
                task.setAssigneeId(null);
                taskService.save(task);
            }
        }

        //删除任务关注的人
        List<Task> tasks = taskService.findByCompanyIdAndStatusAndDelFlagFalse(companyMemberInfo.getCompanyId(), "0");
        // Each of the company's status-"0" tasks is checked for this member's concern row, one
        // lookup per task, and a row found is set to status "0" rather than deleted.
        if (!StringUtils.isEmpty(tasks)) {
            for (Task task : tasks) {
                TaskConcern taskConcern = taskConcernService.findByTaskIdAndUserId(task.getId(), companyMemberInfo.getUserId());
                if (!StringUtils.isEmpty(taskConcern)) {
                    taskConcern.setStatus("0");
                    taskConcernService.save(taskConcern);
                }
            }
        }
        //从审批模板中删除审批人
        List<ApprovalTemplate> approvalTemplateList = approvalTemplateService.findByCompanyId(companyMemberInfo.getCompanyId());
        // Approver lists are stored as JSON arrays, which Jackson reads as a List of Integers, so
        // the member's Long id is compared through intValue().
        for (ApprovalTemplate approvalTemplate : approvalTemplateList) {
            if (approvalTemplate.getUserIds() != null) {
                // A template whose userIds cannot be parsed throws IOException, which is printed
                // and skipped, so the remaining templates are still processed.
                try {
                    // Example: "[3,7,9]" with member 7 becomes a list of 3 and 9, written back by
                    // Arrays.toString as "[3, 9]"; "[7]" leaves an empty list and userIds is set
                    // to null.
                    List list = JsonUtil.jackson.readValue(approvalTemplate.getUserIds(), List.class);
                    if (list.contains(companyMember.getId().intValue())) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).equals(companyMember.getId().intValue())) {
                                list.remove(i);
                            }
                        }
                        if (list.size() > 0) {
                            Integer[] userIds = (Integer[]) list.toArray(new Integer[list.size()]);
                            approvalTemplate.setUserIds(Arrays.toString(userIds));
                            approvalTemplateService.save(approvalTemplate);
                        } else {
                            approvalTemplate.setUserIds(null);
                            approvalTemplateService.save(approvalTemplate);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //查询用户和公司的关系
        List<CompanyUserRelation> companyUserRelations = companyUserRelationService.
                findByUserIdAndCompanyIdAndDelFlagFalse(companyMemberInfo.getUserId(), companyMemberInfo.getCompanyId());
        // Every active relation of the member in this company is soft-deleted, not only the one
        // created with the company id in the third position.
        for (CompanyUserRelation companyUserRelation : companyUserRelations) {
            companyUserRelation.setDelFlag(true);
            companyUserRelationService.save(companyUserRelation);
        }
        // The member record is soft-deleted and saved before the company is loaded, so the error
        // returns below still leave the member removed and the cleanup done.
        companyMemberInfo.setDelFlag(true);
        save(companyMemberInfo);
        Company company = companyService.findById(companyMemberInfo.getCompanyId());
        //判断公司id数据库是否存在
        if (company == null) {
            return ResultModel.error(ResultStatus.COMPANY_NO_EXIST,languageType);
        }
        //判断成员加入的公司数量
        List<CompanyMemberInfo> companyMemberInfoList = findByUserIdAndStatus(companyMemberInfo.getUserId(), Constants.AuditStatus.adopt.getType());
        // The removed membership is already soft-deleted, so this list holds only the user's other
        // adopted companies. If the current company was this one it moves to the first listed
        // company; with none left it becomes null.
        if (companyMemberInfoList != null && companyMemberInfoList.size() > 0) {
            CompanyMemberInfo memberInfo = companyMemberInfoList.get(0);
            if (companyMember == null || companyMember.getCurrentCompany() == null) {
                // This check only runs when other memberships remain; returning here skips the
                // current-company update, the notice and the push.
                return ResultModel.error(ResultStatus.ACCOUNT_NO_EXIST,languageType);
            }
            if (companyMember.getCurrentCompany().equals(company.getId())) {
                companyMember.setCurrentCompany(memberInfo.getCompanyId());
                //更新用户数据到数据库
                userService.save(companyMember);
            }
        } else {
            companyMember.setCurrentCompany(null);
            //更新用户数据到数据库
            userService.save(companyMember);
        }
        // The removed member is notified, with the operator as originator and the operator's name
        // leading the message.
        Map map = new HashMap();
        map.put("companyId",companyMemberInfo.getCompanyId());
        map.put("action","删除成员");
        map.put("msg", user.getName() + Constants.NoticeContent.removeCompany.getName() + company.getName());
        map.put("msgEn", user.getName() + Constants.NoticeContent.removeCompany.getNameEnglish() + company.getName() );
        try {
            noticeService.saveSendNotice(companyMemberInfo.getUserId(), Constants.NoticeParentType.company,
                    Constants.NoticeType.companyDelInfo,Constants.Originator.member,user.getId(),map,"1");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            e.printStackTrace();
        }

        //判断国内还是国外发送推送消息(删除成员)
        if("0".equals("0") ){
            // A push is sent only when the member is present and has a non-blank push token.
            if(!StringUtils.isEmpty(companyMember) && StringUtils.isNotBlank(companyMember.getPushToken())){
                xgPushService.pushTokenIosOrAndroidBelievers(companyMember.getPushToken(), Constants.TitleNotify.company.getName(),
                        Constants.ContentNotify.shiftCompany.getName() + company.getName(), null, Constants.IntentType.systemNotice.getType());
            }
        }else{
            if(!StringUtils.isEmpty(companyMember) && StringUtils.isNotBlank(companyMember.getPushToken())){
                xgPushService.pushTokenForeign(companyMember.getPushToken(), Constants.TitleNotify.company.getEnglishName(),
                        Constants.ContentNotify.shiftCompany.getEnglishName() + company.getName(), Constants.SHOWFLAG);
            }
        }
        return ResultModel.ok();
    }

    /**
     * 功能描述：成员退出企业的设置的所有关联取消
     * 参数：user 退出人
     * 参数：companyMemberInfo 退出记录
     * 参数：companyId 企业id
     * 返回：ResultModel<User>
     **/
    public ResultModel<User> reduceCompanyMember(User user, CompanyMemberInfo companyMemberInfo,Long companyId) {
        // The delete flag is set here but saved only after the relations are soft-deleted, so a
        // failure in the cleanup steps leaves the stored member record unchanged.
        companyMemberInfo.setDelFlag(true);
        //判断删除人是否为创建分享人,修改此人创建的文件的支持主权限
        List<FileFolderPowerEntity> fileFolderPowerEntityList = fileFolderPowerService.findByUserIdAndPowerTypeAndDelFlagFalse(companyMemberInfo.getUserId(), "0", "1");
        // Same folder ownership hand-over as in deleteCompanyMember, except the promoted row is
        // stamped with the exiting user's own id.
        if (fileFolderPowerEntityList.size()>0){
            for (FileFolderPowerEntity fileFolderPowerEntity : fileFolderPowerEntityList){
                FileFolderPowerEntity newAdminPower = fileFolderPowerService.findFirstByFileFolderIdAndPowerTypeNotAndDelFlagFalseOrderByPowerTypeAsc(fileFolderPowerEntity.getFileFolderId(), "0");
                if (newAdminPower != null){
                    newAdminPower.setPowerType("0");
                    newAdminPower.setUpdateBy(user.getId());
                    newAdminPower.setUpdateDate(new Date());
                    fileFolderPowerService.saveEntity(newAdminPower);
                    fileFolderPowerService.delFileFolderPower(fileFolderPowerEntity.getFileFolderId(), fileFolderPowerEntity.getUserId());
                }
            }
        }
        //删除该成员的其余文件夹权限
        List<FileFolderPowerEntity> fileFolderPowerNoAdminList = fileFolderPowerService.findByUserIdAndPowerTypeAndDelFlagFalse(companyMemberInfo.getUserId(), "0", "2");
        if (fileFolderPowerNoAdminList.size()>0){
            for (FileFolderPowerEntity fileFolderPowerEntity : fileFolderPowerNoAdminList){
                fileFolderPowerService.delFileFolderPower(fileFolderPowerEntity.getFileFolderId(), fileFolderPowerEntity.getUserId());
            }
        }
        //修改项目主人
        List<ProjectUser> projectUserList = projectUserService.findByUserIdAndCompanyIdAndDelFlagFalse(user.getId(), companyMemberInfo.getCompanyId());
        // Projects are limited to the member record's company id, while attendance, tasks,
        // concerns and approval templates below use the companyId argument, so the two must refer
        // to the same company.
        if (!StringUtils.isEmpty(projectUserList)) {
            for (ProjectUser projectUser : projectUserList) {
                //成员是项目主人时需先转移主人身份
                if (Constants.TypeStatus.projectOwner.getType().equals(projectUser.getType())) {
                    Project project = projectService.findByProjectId(projectUser.getProjectId());
                    //查找项目中除主人外类型最靠前的一个参与人(作为删除主人后新产生的主人)
                    ProjectUser projectUserOne = projectUserService.findFirstByProjectIdAndTypeNotAndDelFlagFalseOrderByTypeAsc(projectUser.getProjectId(), Constants.TypeStatus.projectOwner.getType());
                    if (projectUserOne != null){
                        projectUserOne.setType(Constants.TypeStatus.projectOwner.getType());
                        projectUserOne.setUpdateDate(new Date());
                        projectUserService.save(projectUserOne);
                        if (project != null){
                            project.setOwnerId(projectUserOne.getUserId());
                            projectService.save(project);
                        }
                        projectUser.setDelFlag(true);
                        projectUser.setUpdateDate(new Date());
                        projectUserService.save(projectUser);
                    }else{
                        if (project != null){
                            project.setDelFlag(true);
                            projectService.save(project);
                        }
                        projectUser.setDelFlag(true);
                        projectUser.setUpdateDate(new Date());
                        projectUserService.save(projectUser);
                    }
                } else {
                    projectUser.setDelFlag(true);
                    projectUser.setUpdateDate(new Date());
                    projectUserService.save(projectUser);
                }
            }
        }
        //删除打卡用户中的信息
        AttendanceUser attendanceUser = attendanceUserService.findByUserIdAndDelFlagFalse(user.getId(), companyId);
        // Attendance for the exiting user in companyId is soft-deleted if found.
        if (attendanceUser != null) {
            attendanceUser.setDelFlag(true);
            attendanceUserService.save(attendanceUser);
        }
        //清除成员作为执行人的任务
        List<Task> taskList = taskService.findByCompanyIdAndAssigneeIdAndStatusAndDelFlagFalse(companyId, user.getId(), "0");
        // Only this company's status-"0" tasks assigned to the exiting user lose their assignee.
        if (!StringUtils.isEmpty(taskList)) {
            for (Task task : taskList) {
                task.setAssigneeId(null);
                taskService.save(task);
            }
        }
        //删除任务关注的人
        List<Task> tasks = taskService.findByCompanyIdAndStatusAndDelFlagFalse(companyId, "0");
        if (!StringUtils.isEmpty(tasks)) {
            for (Task task : tasks) {
                TaskConcern taskConcern = taskConcernService.findByTaskIdAndUserId(task.getId(),  user.getId());
                if (!StringUtils.isEmpty(taskConcern)) {
                    taskConcern.setStatus("0");
                    taskConcernService.save(taskConcern);
                }
            }
        }
        //从审批模板中删除审批人
        List<ApprovalTemplate> approvalTemplateList = approvalTemplateService.findByCompanyId(companyId);
        // Same approver removal as in deleteCompanyMember, matched on the exiting user's id
        // converted with intValue().
        for (ApprovalTemplate approvalTemplate : approvalTemplateList) {
            if (approvalTemplate.getUserIds() != null) {
                try {
                    List list = JsonUtil.jackson.readValue(approvalTemplate.getUserIds(), List.class);
                    if (list.contains(user.getId().intValue())) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).equals(user.getId().intValue())) {
                                list.remove(i);
                            }
                        }
                        if (list.size() > 0) {
                            Integer[] userIds = (Integer[]) list.toArray(new Integer[list.size()]);
                            approvalTemplate.setUserIds(Arrays.toString(userIds));
                            approvalTemplateService.save(approvalTemplate);
                        } else {
                            approvalTemplate.setUserIds(null);
                            approvalTemplateService.save(approvalTemplate);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //查询用户和公司的关系(把有关的数据删除)
        List<CompanyUserRelation> companyUserRelations = companyUserRelationService.
                findByUserIdAndCompanyIdAndDelFlagFalse(user.getId(), companyMemberInfo.getCompanyId());
        for (CompanyUserRelation companyUserRelation : companyUserRelations) {
            companyUserRelation.setDelFlag(true);
            companyUserRelationService.save(companyUserRelation);
        }
        // companyId must refer to an existing company, since its id, name and ownerId are read
        // below; it is loaded before the member record is saved.
        Company company = companyService.findById(companyId);
        save(companyMemberInfo);
        List<CompanyMemberInfo> companyMemberInfoList = findByUserIdAndStatus(user.getId(), Constants.AuditStatus.adopt.getType());
        // The exit is already saved, so the list holds only other adopted memberships. Example:
        // leaving company 5 while current is 5 and still adopted in 8 moves current to 8 and
        // copies 8's manager value onto the returned user; that manager value is set after saving,
        // on the returned object only.
        if (companyMemberInfoList != null && companyMemberInfoList.size() > 0) {
            CompanyMemberInfo memberInfo = companyMemberInfoList.get(0);
            // Comparing from the company id means a null current company is handled and just stays
            // unchanged.
            if (company.getId().equals(user.getCurrentCompany())) {
                user.setCurrentCompany(memberInfo.getCompanyId());
                user = userService.save(user);
                user.setManager(memberInfo.getManager());
            }
        } else {
            // With no adopted membership left, the current company is cleared and saved.
            user.setCurrentCompany(null);
            user = userService.save(user);
        }
        Map map = new HashMap();
        map.put("companyId",company.getId());
        map.put("action","退出团队");
        map.put("msg",user.getName() + Constants.NoticeContent.exitCompany.getName() + company.getName());
        map.put("msgEn",user.getName() + Constants.NoticeContent.exitCompany.getNameEnglish() + company.getName() );
        try {
            // The in-app exit notice goes only to the company's ownerId; managers learn of the
            // exit only through the device pushes below.
            noticeService.saveSendNotice(company.getOwnerId(), Constants.NoticeParentType.company,
                    Constants.NoticeType.companyexit,Constants.Originator.member,user.getId(),map,"1");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            e.printStackTrace();
        }
        //查询公司主人或管理员id集合
        List<Long> userIdList = findByParams(companyMemberInfo.getCompanyId(), Constants.ManagerStatus.companyOwner.getType(), Constants.ManagerStatus.companyManager.getType());
        // Each returned owner or manager is loaded and pushed to only when found and holding a
        // non-blank push token.
        if (userIdList != null) {
            for (Long userId : userIdList) {
                User userOwner = userService.findById(userId);
                //判断国内还是国外发送推送消息(退出团队)
                if("0".equals("0") ){
                    if(!StringUtils.isEmpty(userOwner) && StringUtils.isNotBlank(userOwner.getPushToken())){
                        xgPushService.pushTokenIosOrAndroidBelievers(userOwner.getPushToken(), Constants.TitleNotify.company.getName(),
                                user.getName() + Constants.ContentNotify.exitCompany.getName()+company.getName(), null, Constants.IntentType.systemNotice.getType());
                    }
                }else{
                    if(!StringUtils.isEmpty(userOwner) && StringUtils.isNotBlank(userOwner.getPushToken())){
                        xgPushService.pushTokenForeign(userOwner.getPushToken(), Constants.TitleNotify.company.getEnglishName(),
                                user.getName() + Constants.ContentNotify.exitCompany.getEnglishName()+company.getName(), Constants.SHOWFLAG);
                    }
                }
            }
        }
        // Returns the user as saved, carrying the new current company and any manager value copied
        // above.
        return ResultModel.suc(user);
    }

    /**
     * 功能描述：设置成员为团队管理员或者取消原先的管理员资格
     * 参数：user 设置人
     * 参数：companyMemberInfo 要设置的成员
     * 返回：ResultModel
     **/
    public ResultModel<CompanyMemberInfo> updateManager(User user, CompanyMemberInfo companyMemberInfo,String languageType) {
        // The company is loaded to check it exists and to build message text; an unknown company
        // returns an error before any change.
        Company company = companyService.findById(companyMemberInfo.getCompanyId());
        //判断公司id数据库是否存在
        if (company == null) {
            return ResultModel.error(ResultStatus.COMPANY_NO_EXIST,languageType);
        }
        //普通成员设为管理员，否则取消管理员
        if (companyMemberInfo.getManager().equals(Constants.ManagerStatus.companyOrdinaryMember.getType())) {
            companyMemberInfo.setManager(Constants.ManagerStatus.companyManager.getType());
            save(companyMemberInfo);
            // The promoted member is notified with the operator as originator; the activity entry
            // is recorded under the operator's id with the member as originator.
            Map map = new HashMap();
            map.put("companyId",companyMemberInfo.getCompanyId());
            map.put("action","设为管理员");
            map.put("msg", user.getName() + Constants.NoticeContent.setYouTO.getName() + company.getName() + Constants.NoticeContent.companyManager.getName());
            map.put("msgEn", user.getName() + Constants.NoticeContent.setYouTO.getNameEnglish() + Constants.NoticeContent.companyManager.getNameEnglish() + company.getName() );
            try {
                noticeService.saveSendNotice(companyMemberInfo.getUserId(), Constants.NoticeParentType.company,
                        Constants.NoticeType.companySetManager,Constants.Originator.member,user.getId(),map,"2");
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                e.printStackTrace();
            }
            dynamicService.saveDynamic(user.getId(), Constants.DynamicParentType.company,companyMemberInfo.getCompanyId(),
                    Constants.DynamicOriginatorType.companyManager, companyMemberInfo.getUserId(),
                    Constants.DynamicType.setCompanyManager.getName(), Constants.DynamicActionType.companyAddManager,
                    Constants.DynamicType.setCompanyManager.getNameEnglish());
            //判断国内还是国外发送推送消息(添加管理员)
            if("0".equals("0") ){
                // The push reads the member's user from companyMemberInfo.getUser(), so it is sent
                // only when that user is attached and has a non-blank push token.
                if(!StringUtils.isEmpty(companyMemberInfo.getUser()) && StringUtils.isNotBlank(companyMemberInfo.getUser().getPushToken())){
                    xgPushService.pushTokenIosOrAndroidBelievers(companyMemberInfo.getUser().getPushToken(), Constants.TitleNotify.company.getName(),
                            user.getName() + Constants.ContentNotify.settingManager.getName()+company.getName()+"团队管理员", null, Constants.IntentType.systemNotice.getType());
                }
            }else{
                if(!StringUtils.isEmpty(companyMemberInfo.getUser()) && StringUtils.isNotBlank(companyMemberInfo.getUser().getPushToken())){
                    xgPushService.pushTokenForeign(companyMemberInfo.getUser().getPushToken(), Constants.TitleNotify.company.getEnglishName(),
                            user.getName() + Constants.ContentNotify.settingManager.getEnglishName()+company.getName(), Constants.SHOWFLAG);
                }
            }
            return ResultModel.ok();
        } else {
            // Demotion sends the same notice, activity entry and push sequence, using the
            // member-side texts and the delete-manager notice and activity types.
            companyMemberInfo.setManager(Constants.ManagerStatus.companyOrdinaryMember.getType());
            save(companyMemberInfo);
            Map map = new HashMap();
            map.put("companyId",companyMemberInfo.getCompanyId());
            map.put("action","取消管理员");
            map.put("msg", user.getName() + Constants.NoticeContent.setYouTO.getName() + company.getName() + Constants.NoticeContent.companyMember.getName());
            map.put("msgEn", user.getName() + Constants.NoticeContent.setYouTO.getNameEnglish() + Constants.NoticeContent.companyMember.getNameEnglish() + company.getName() );
            try {
                noticeService.saveSendNotice(companyMemberInfo.getUserId(), Constants.NoticeParentType.company,
                        Constants.NoticeType.companyDelManager,Constants.Originator.member,user.getId(),map,"2");
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                e.printStackTrace();
            }
            dynamicService.saveDynamic(user.getId(), Constants.DynamicParentType.company,companyMemberInfo.getCompanyId(),
                    Constants.DynamicOriginatorType.companyManager, companyMemberInfo.getUserId(),
                    Constants.DynamicType.cancelManager.getName(), Constants.DynamicActionType.cmpanyDelManager,
                    Constants.DynamicType.cancelManager.getNameEnglish());
            //判断国内还是国外发送推送消息(删除管理员)
            if("0".equals("0") ){
                if(!StringUtils.isEmpty(companyMemberInfo.getUser()) && StringUtils.isNotBlank(companyMemberInfo.getUser().getPushToken())){
                    xgPushService.pushTokenIosOrAndroidBelievers(companyMemberInfo.getUser().getPushToken(), Constants.TitleNotify.company.getName(),
                            user.getName() + Constants.ContentNotify.settingManager.getName()+company.getName()+"团队成员", null, Constants.IntentType.systemNotice.getType());
                }
            }else{
                if(!StringUtils.isEmpty(companyMemberInfo.getUser()) && StringUtils.isNotBlank(companyMemberInfo.getUser().getPushToken())){
                    xgPushService.pushTokenForeign(companyMemberInfo.getUser().getPushToken(), Constants.TitleNotify.company.getEnglishName(),
                            user.getName() + Constants.ContentNotify.settingmember.getEnglishName()+company.getName(), Constants.SHOWFLAG);
                }
            }
            return ResultModel.ok();
        }
    }

    /**
     * 功能描述：查询公司主人或管理员id集合
     * 参数：公司id
     * 参数：主人状态
     * 参数：管理员状态
     * 返回：userIdList
     **/
    public List<Long> findByParams(Long companyId, String owner, String manager) {
        // Returns user ids rather than member records; callers pass the owner and manager types to
        // collect everyone who should hear about membership changes.
        return dao.findByParams(companyId, owner, manager);
    }

    /**
     * 功能描述：查询用户已通过审核加入的公司数量
     * 参数：用户id
     * 返回：count
     **/
    public int findByCompanyCount(Long userId) {
        // Counts only adopted memberships; updateAuditCompanyMember calls it after saving an
        // approval, so a result of 1 means the approved company is the user's only one.
        return dao.findByCompanyCount(userId,Constants.AuditStatus.adopt.getType());
    }

}
