/*
 * Manages teams and their departments, which are both Company rows; a department's parentIds
 * string lists its ancestor ids between commas, and every row is deleted by setting delFlag rather
 * than being removed. Creating, transferring or deleting a team spreads to member info,
 * user-department relations, positions, projects, project users, approval templates, folders,
 * notices and push messages through the injected services. Most write methods take entities the
 * caller has already loaded, change and save them one by one, and return a ResultModel. They stop
 * with an error status at the first missing or duplicate record, and the code does not undo rows
 * it saved before that point.
 */
package com.ym.tlifang.service.company;

import com.alibaba.dubbo.config.annotation.Service;
import com.github.binarywang.java.emoji.EmojiConverter;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.company.CompanyMemberInfo;
import com.ym.tlifang.company.CompanyPosition;
import com.ym.tlifang.company.CompanyUserRelation;
import com.ym.tlifang.dao.company.CompanyDao;
import com.ym.tlifang.model.company.CompanyInformationModel;
import com.ym.tlifang.model.company.CompanyModel;
import com.ym.tlifang.model.company.DepartmentAddDelModel;
import com.ym.tlifang.model.company.PositionAddDel;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.project.ProjectUser;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.approval.ApprovalTemplateService;
import com.ym.tlifang.service.file.FileFolderService;
import com.ym.tlifang.service.file.FileService;
import com.ym.tlifang.service.project.ProjectService;
import com.ym.tlifang.service.project.ProjectUserService;
import com.ym.tlifang.service.push.XgPushService;
import com.ym.tlifang.service.system.NoticeService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.service.version.VersionService;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.StringUtils;
import com.ym.tlifang.version.VersionLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered both as a Spring bean and as a Dubbo provider of CompanyService with a 30000 ms call
 * timeout; dao and save are inherited from AbstractBaseService, typed to Company and CompanyDao.
 */
@Component
@Service(interfaceClass = CompanyService.class, timeout = 30000, retries = -1)
public class CompanyServiceImpl extends AbstractBaseService<Company, CompanyDao> implements CompanyService {
    /**
     * Used only to log failures when sending a notice; those exceptions are also printed to
     * standard error.
     */
    Logger logger = LoggerFactory.getLogger(CompanyServiceImpl.class);
    @Autowired
    private CompanyMemberInfoService companyMemberInfoService;
    @Autowired
    private CompanyUserRelationService companyUserRelationService;
    @Autowired
    private ProjectService projectService;
    @Autowired
    private ApprovalTemplateService approvalTemplateService;
    @Autowired
    private FileFolderService fileFolderService;
    @Autowired
    private NoticeService noticeService;
    @Autowired
    private CompanyPositionService companyPositionService;
    @Autowired
    private ProjectUserService projectUserService;
    @Autowired
    private FileService fileService;
    @Autowired
    private VersionService versionService;
    @Autowired
    private UserService userService;
    @Autowired
    private static EmojiConverter emojiConverter = EmojiConverter.getInstance();

    @Autowired
    private XgPushService xgPushService;

    @Override
    public Company findById(Long companyId) {
        // Finds only rows whose delFlag is false, so a soft-deleted team or department counts as
        // not found; deleteDepartment, updateDepartmentMember and queryCompanyInformation depend
        // on this.
        return dao.findByIdAndDelFlagFalse(companyId);
    }

    public int findByOwnerId(Long userId) {
        return dao.findByOwnerIdAndParentId(userId);
    }

    public Company findByIdAndParentId(Long companyId, Long departmentId) {
        return dao.findByIdAndParentId(companyId, departmentId);
    }

    @Override
    public Company findByDepartmentId(Long companyId) {
        // Does the same lookup as findById through a DAO method that takes the delete flag as an
        // argument; teams and departments share one id space because both are Company rows.
        return dao.findByIdAndDelFlag(companyId, false);
    }

    /**
     * The argument is a SQL LIKE pattern matched against parentIds. Callers pass "%," + id + ",%",
     * so id 5 matches ",5," and ",1,5,", which reaches every descendant of 5 at any depth; the
     * surrounding commas keep it from matching id 15.
     */
    public List<Company> findByParentIdsLikeAndDelFlagFalse(String parentIdsPattern) {
        return dao.findByParentIdsLikeAndDelFlagFalse(parentIdsPattern);
    }

    public Company findByNameAndParentId(String name, Long parentId) {
        return dao.findByNameAndParentId(name, parentId);
    }

    public List<Company> findByDelFlagFalse() {
        // Returns only non-deleted rows with a null parentId, which are top-level teams and not
        // departments.
        return dao.findByParentIdNullAndDelFlagFalse();
    }

    @Override
    public List<Long> findCompanyIds() {
        return dao.findCompanyIds();
    }

    public Company findByOwnerIdAndId(Long ownerId, Long companyId) {
        // Matches a non-deleted team only if ownerId owns it.
        return dao.findByOwnerIdAndIdAndDelFlagFalse(ownerId, companyId);
    }

    /**
     * Uses the same ancestor match as findByParentIdsLikeAndDelFlagFalse but keeps only rows owned
     * by ownerId; updateCompanyShift and deleteCompany pass the team owner here to reach the
     * team's departments.
     */
    public List<Company> findByParentIdsLikeAndOwnerIdAndDelFlagFalse(String parentIdsPattern, Long ownerId) {
        return dao.findByParentIdsLikeAndOwnerIdAndDelFlagFalse(parentIdsPattern, ownerId);
    }

    public Company findByMongodbId(String mongodbId) {
        return dao.findByMongodbId(mongodbId);
    }

    /**
     * 保存团队方法 第一步：生成团队,第二步关联团队的关系,例如:部门与人的关系,人与团队的关系等,第三步:生成默认项目和默认面板,第四步:生成审批模板
     * 第五步:生成团队的文件夹
     *
     * @param company
     * @return
     */
    public Company createCompany(User user, Company company, String logoUrl, String languageType) {

        // Emoji转为别名

        company.setName(emojiConverter.toAlias(company.getName()));
        // An empty description is replaced by "" before conversion; emoji in the name and the
        // description are stored as their text aliases.
        company.setDescription(emojiConverter.toAlias(StringUtils.isEmpty(company.getDescription()) ? "" : company.getDescription()));

        company.setOwnerId(user.getId());
        // Every new team starts on version level 1; queryCompanyInformation later reads this id to
        // get the file and member limits.
        company.setVersionId(1l);
        company.setLogo(logoUrl);
        // The team is saved first so that it has the id every record below needs; the entity that
        // save returns is used from here on.
        company = this.save(company);

        // The creator joins as an already approved (adopt) member with owner rank, so lookups that
        // filter on adopt, such as the one in updateCompanyShift, find them.
        CompanyMemberInfo companyMemberInfo = new CompanyMemberInfo(user.getId(), company.getId(), user.getEmail(), user.getMobile(), Constants.AuditStatus.adopt.getType(), Constants.ManagerStatus.companyOwner.getType());
        companyMemberInfoService.save(companyMemberInfo);

        //生成与用户创建的团队部门及人之间的关系
        CompanyUserRelation companyUserRelation = new CompanyUserRelation(user.getId(), company.getId(), company.getId(), Constants.ExecutiveStatus.departmentExecutive.getType());
        // Both the team id and the department id are the team's own id, because the team acts as
        // its root department; the creator becomes that department's executive, and
        // updateCompanyShift later finds this row by the same id pair.
        companyUserRelationService.save(companyUserRelation);

        //生成默认项目和默认面板
        projectService.saveDefaultProjectAndDefaultPanel(user.getId(), company.getId(), languageType);

        //生成默认的审批模板
        approvalTemplateService.saveInitTemplate(company.getId(), languageType);

        //生成子文件夹
        fileFolderService.autoGenerateFolder(company.getId(), Constants.FileType.team.getType(), user.getId(), null, languageType);

        // The returned company carries the id assigned by the save above.
        return company;
    }

    /**
     * 修改部落信息
     *
     * @param company
     * @param companyInfo
     * @return
     */

    public ResultModel<Company> updateCompany(Company company, Company companyInfo) {
        // company holds the requested changes and companyInfo the stored record. Each field is
        // copied only when it is non-empty, so a request that sends only the name "Dev" leaves the
        // logo, industry and location unchanged, and no field can be cleared this way.
        if (!StringUtils.isEmpty(company.getLogo())) {
            companyInfo.setLogo(company.getLogo());
        }
        if (!StringUtils.isEmpty(company.getName())) {
            companyInfo.setName(emojiConverter.toAlias(company.getName()));
        }
        if (!StringUtils.isEmpty(company.getDescription())) {
            // The description is converted to aliases in the same way as in createCompany.
            companyInfo.setDescription(emojiConverter.toAlias(StringUtils.isEmpty(company.getDescription()) ? "" : company.getDescription()));
        }
        if (!StringUtils.isEmpty(company.getIndustry())) {
            companyInfo.setIndustry(company.getIndustry());
        }
        if (!StringUtils.isEmpty(company.getSize())) {
            companyInfo.setSize(company.getSize());
        }
        if (!StringUtils.isEmpty(company.getCountry())) {
            companyInfo.setCountry(company.getCountry());
        }
        if (!StringUtils.isEmpty(company.getProvince())) {
            companyInfo.setProvince(company.getProvince());
        }
        if (!StringUtils.isEmpty(company.getCity())) {
            companyInfo.setCity(company.getCity());
        }
        if (!StringUtils.isEmpty(company.getDistrict())) {
            companyInfo.setDistrict(company.getDistrict());
        }
        // The record is saved once, after all fields are copied; the response carries no data.
        this.save(companyInfo);
        return ResultModel.ok();
    }

    /**
     * 转让团队的状态
     *
     * @param user
     * @param company
     * @param companyModel
     * @param companyMemberInfo
     * @return
     */

    public ResultModel<Company> updateCompanyShift(User user, Company company, CompanyModel companyModel, CompanyMemberInfo companyMemberInfo, String languageType) {
        //更新部落表
        company.setOwnerId(companyModel.getUserId());
        // The team row is saved with its new owner before any member check below, so a later error
        // return leaves this ownership change in place.
        this.save(company);

        //更新子部门表
        List<Company> departmentList = this.findByParentIdsLikeAndOwnerIdAndDelFlagFalse("%" + "," + companyModel.getCompanyId().toString() + "," + "%", user.getId());
        // Departments under the team that the outgoing owner (user) owns also pass to the new
        // owner; for team 7 the pattern is "%,7,%". Departments owned by anyone else keep their
        // owner.
        if (departmentList != null) {
            for (Company department : departmentList) {
                department.setOwnerId(companyModel.getUserId());
                this.save(department);
            }
        }

        //原部落创建者
        CompanyMemberInfo memberInfo = companyMemberInfoService.findByCompanyIdAndUserIdAndStatus(companyModel.getCompanyId(), user.getId(), Constants.AuditStatus.adopt.getType());
        // The outgoing owner must still be an approved member; they are lowered to manager rank
        // and stay in the team.
        if (StringUtils.isEmpty(memberInfo)) {
            return ResultModel.error(ResultStatus.COMPANYMEMBERS_NO_EXIST, languageType);
        }
        memberInfo.setManager(Constants.ManagerStatus.companyManager.getType());
        companyMemberInfoService.save(memberInfo);
        //将新的创建者的成员设置为团队拥有者
        companyMemberInfo.setManager(Constants.ManagerStatus.companyOwner.getType());
        // Precondition: companyMemberInfo is the caller-loaded membership of
        // companyModel.getUserId() in this team; its rank is raised to owner.
        companyMemberInfoService.save(companyMemberInfo);

        //部落和个人关系的表
        CompanyUserRelation companyUserRelation = companyUserRelationService.findByUserIdAndCompanyIdAndDepartmentId(user.getId(), company.getId(), company.getId());
        // The outgoing owner's root relation, where the department id equals the team id, drops to
        // ordinary member. Both root relations must exist, otherwise the method returns an error
        // after the ownership saves above.
        if (companyUserRelation == null) {
            return ResultModel.error(ResultStatus.COMPANYMEMBERS_NO_EXIST, languageType);
        }
        companyUserRelation.setExecutive(Constants.ExecutiveStatus.departmentOrdinaryMember.getType());
        companyUserRelationService.save(companyUserRelation);

        CompanyUserRelation companyUserRelationUser = companyUserRelationService.findByUserIdAndCompanyIdAndDepartmentId(companyModel.getUserId(), company.getId(), company.getId());
        if (companyUserRelationUser == null) {
            return ResultModel.error(ResultStatus.COMPANYMEMBERS_NO_EXIST, languageType);
        }
        // The incoming owner becomes executive of the root department, matching what createCompany
        // gives a team's creator.
        companyUserRelationUser.setExecutive(Constants.ExecutiveStatus.departmentExecutive.getType());
        companyUserRelationService.save(companyUserRelationUser);

        // The notice payload holds companyId, action, a Chinese msg and an English msgEn; each
        // message is built as sender name, a fixed phrase, the team name and a closing phrase.
        Map map = new HashMap();
        map.put("companyId", company.getId());
        map.put("action", "转让团队");
        map.put("msg", user.getName() + Constants.NoticeContent.letCompany.getName() + company.getName() + Constants.NoticeContent.letToYou.getName());
        map.put("msgEn", user.getName() + Constants.NoticeContent.letCompany.getNameEnglish() + company.getName() + Constants.NoticeContent.letToYou.getNameEnglish());
        // A failure to store or send the notice is only logged, so the transfer still returns ok.
        try {
            noticeService.saveSendNotice(companyMemberInfo.getUserId(), Constants.NoticeParentType.company, Constants.NoticeType.companyMakeOver, Constants.Originator.member, user.getId(), map, "1");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            e.printStackTrace();
        }

        if ("0".equals("0")) {
            // A push is sent only when the incoming owner's membership has a user with a non-blank
            // push token.
            if (!StringUtils.isEmpty(companyMemberInfo.getUser()) && StringUtils.isNotBlank(companyMemberInfo.getUser().getPushToken())) {
                xgPushService.pushTokenIosOrAndroidBelievers(companyMemberInfo.getUser().getPushToken(), Constants.TitleNotify.company.getName(),
                        user.getName() + Constants.ContentNotify.transferCompany.getName() + company.getName() + "转让给你", null, Constants.IntentType.systemNotice.getType());
            }

        } else {
            if (!StringUtils.isEmpty(companyMemberInfo.getUser()) && StringUtils.isNotBlank(companyMemberInfo.getUser().getPushToken())) {
                xgPushService.pushTokenForeign(companyMemberInfo.getUser().getPushToken(), Constants.TitleNotify.company.getEnglishName(),
                        user.getName() + Constants.ContentNotify.transferCompany.getEnglishName() + company.getName() + " to you.", Constants.SHOWFLAG);

            }
        }

        return ResultModel.ok();
    }

    /**
     * 注意部落删除的模式分步.例如第一步:部落下的部门,第二步部落成员,第三步部落职位,第四步部落关系主表,第五步部落项目和项目成员,第六步发出通知
     *
     * @param company
     * @return
     */
    public ResultModel<Company> deleteCompany(Company company, User user, String languageType) {
        // The team's delete flag is set here, but the team row is saved only at the end. An early
        // error return below therefore leaves the team undeleted while rows flagged before it stay
        // flagged.
        company.setDelFlag(true);
        //部落下面的部门要删除
        List<Company> departmentList = this.findByParentIdsLikeAndOwnerIdAndDelFlagFalse("%" + "," + company.getId().toString() + "," + "%", company.getOwnerId());
        // The ancestor pattern "%,id,%" together with the owner filter matches only descendants
        // owned by the team owner; a department with a different owner is not flagged here.
        if (departmentList != null) {
            for (Company department : departmentList) {
                department.setDelFlag(true);
                this.save(department);
            }
        }
        //部落的成员
        List<CompanyMemberInfo> companyMemberInfoList = companyMemberInfoService.findByCompanyId(company.getId());
        if (companyMemberInfoList != null) {
            for (CompanyMemberInfo companyMemberInfo : companyMemberInfoList) {
                // Each member's user must exist. The first missing user ends the method with
                // ACCOUNT_NO_EXIST, and later members and all later steps are not processed.
                User userInfo = userService.findById(companyMemberInfo.getUserId());
                if (StringUtils.isEmpty(userInfo)) {
                    return ResultModel.error(ResultStatus.ACCOUNT_NO_EXIST, languageType);
                }
                // A user whose current team is this one has that field cleared, so they do not
                // point at a deleted team; users whose current team is another one are left
                // unchanged.
                if (!StringUtils.isEmpty(userInfo.getCurrentCompany()) && userInfo.getCurrentCompany().equals(company.getId())) {
                    userInfo.setCurrentCompany(null);
                    userService.save(userInfo);
                }
                companyMemberInfo.setDelFlag(true);
                companyMemberInfoService.save(companyMemberInfo);
            }
        }

        //部落的职位
        List<CompanyPosition> companyPositionList = companyPositionService.findByCompanyIdAndDelFlagFalse(company.getId());
        // Positions, user-department relations, projects and project users of the team are each
        // soft-deleted by setting delFlag and saving them one row at a time.
        if (companyPositionList != null) {
            for (CompanyPosition companyPosition : companyPositionList) {
                companyPosition.setDelFlag(true);
                companyPositionService.save(companyPosition);
            }
        }
        //与部落关系
        List<CompanyUserRelation> companyUserRelationList = companyUserRelationService.findAllByCompanyId(company.getId());
        if (companyUserRelationList != null) {
            for (CompanyUserRelation companyUserRelation : companyUserRelationList) {
                companyUserRelation.setDelFlag(true);
                companyUserRelationService.save(companyUserRelation);
            }
        }

        //项目里面的项目任务列表
        List<Project> projectList = projectService.findByCompanyIdAndDelFlagFalse(company.getId());
        if (projectList != null) {
            for (Project project : projectList) {
                project.setDelFlag(true);
                projectService.save(project);
            }
        }
        //项目和人的关系表
        List<ProjectUser> projectUserList = projectUserService.findByCompanyIdAndDelFlagFalse(company.getId());
        if (projectUserList != null) {
            for (ProjectUser projectUser : projectUserList) {
                projectUser.setDelFlag(true);
                projectUserService.save(projectUser);
            }
        }
        //公告
        noticeService.findByOriginatorTypeAndOriginatorId(Constants.Originator.company.getType(), company.getId());


        //系统通知删除团队
        for (CompanyMemberInfo companyMemberInfo : companyMemberInfoList) {

            // One notice is built for each entry in companyMemberInfoList, which includes the
            // deleting user if they are a member; it follows the transfer notice, using the delete
            // phrases.
            Map map = new HashMap();
            map.put("companyId", company.getId());
            map.put("action", "删除团队");
            map.put("msg", user.getName() + Constants.NoticeContent.delCompany.getName() + company.getName());
            map.put("msgEn", user.getName() + Constants.NoticeContent.delCompany.getNameEnglish() + company.getName());
            // Notice failures are logged per member, so one failing member stops neither the
            // remaining notices nor the final save.
            try {
                noticeService.saveSendNotice(companyMemberInfo.getUserId(), Constants.NoticeParentType.company, Constants.NoticeType.CompanyDel, Constants.Originator.member, user.getId(), map, "1");
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                e.printStackTrace();
            }

            if ("0".equals("0")) {
                // As with the transfer, a push goes only to members whose membership carries a
                // user with a non-blank token.
                if (!StringUtils.isEmpty(companyMemberInfo.getUser()) && StringUtils.isNotBlank(companyMemberInfo.getUser().getPushToken())) {
                    xgPushService.pushTokenIosOrAndroidBelievers(companyMemberInfo.getUser().getPushToken(), Constants.TitleNotify.company.getName(),
                            user.getName() + Constants.ContentNotify.delCompany.getName() + company.getName(), null, Constants.IntentType.systemNotice.getType());
                }

            } else {
                if (!StringUtils.isEmpty(companyMemberInfo.getUser()) && StringUtils.isNotBlank(companyMemberInfo.getUser().getPushToken())) {
                    xgPushService.pushTokenForeign(companyMemberInfo.getUser().getPushToken(), Constants.TitleNotify.company.getEnglishName(),
                            user.getName() + Constants.ContentNotify.delCompany.getEnglishName() + company.getName(), Constants.SHOWFLAG);

                }
            }

        }

        // Persists the delete flag set at the start; this is the only save of the team row in this
        // method.
        this.save(company);

        return ResultModel.ok();
    }

    /**
     * 部门新建
     *
     * @param company              部落对象
     * @param positionAddDel       部门新建json
     * @param parentDepartment     部门父对象
     * @param userId
     * @param languageType
     * @return
     */

    public ResultModel<Company> createDepartment(Company company, PositionAddDel positionAddDel, Company parentDepartment, Long userId, String languageType) {


        //部门的名字
        Company departmentAdd = new Company(emojiConverter.toAlias(positionAddDel.getDepartmentName()), company.getOwnerId(), company.getVersionId(), parentDepartment.getId(), (parentDepartment.getParentId() != null && parentDepartment.getParentId() != 0) ? parentDepartment.getParentIds() + parentDepartment.getId() + "," : "," + parentDepartment.getId() + ",");
        // The new department inherits the team's owner and version. Its parentIds extends the
        // parent's own list when the parent has a non-zero parentId, and otherwise starts a new
        // list: a parent with id 5 and parentIds ",1," gives ",1,5,", while a top-level parent
        // with id 1 gives ",1,". The department is saved before the checks below, so an error
        // return leaves it in place.
        departmentAdd = this.save(departmentAdd);

        //1、判断部落成员中是否存在该成员  2、判断部门中是否存在该成员 3、判断部门下面职位是否重复
        CompanyMemberInfo companyMemberInfo = companyMemberInfoService.findByCompanyIdAndUserIdAndStatus(company.getId(), userId, Constants.AuditStatus.adopt.getType());
        // userId must be an approved member of the team; that user becomes the new department's
        // executive.
        if (companyMemberInfo == null) {
            return ResultModel.error(ResultStatus.COMPANYMEMBERS_NO_EXIST, languageType);
        }
        CompanyUserRelation companyUserRelation = companyUserRelationService.findByUserIdAndCompanyIdAndDepartmentId(userId, company.getId(), departmentAdd.getId());
        // For a department created a moment ago this lookup is normally empty; any existing
        // relation returns DEPARTMENTMEMBERS_EXIST.
        if (!StringUtils.isEmpty(companyUserRelation)) {
            return ResultModel.error(ResultStatus.DEPARTMENTMEMBERS_EXIST, languageType);
        }
        //部门和人中间表
        companyUserRelation = new CompanyUserRelation(userId, company.getId(), departmentAdd.getId(), Constants.ExecutiveStatus.departmentExecutive.getType());
        companyUserRelation = companyUserRelationService.save(companyUserRelation);
        //部门下面职位的获得
        if (positionAddDel.getAddPosition() != null) {
            for (String positionName : positionAddDel.getAddPosition()) {
                // Each position name must be unique within the new department. The first duplicate
                // returns POSITION_REPEAT_EXIST, and the names before it remain saved; the same
                // name twice in one request also triggers this, because the first copy is saved
                // before the second is checked.
                CompanyPosition companyPosition = companyPositionService.findByCompanyIdAndDepartmentIdAndName(company.getId(), companyUserRelation.getDepartmentId(), positionName);
                if (companyPosition != null) {
                    return ResultModel.error(ResultStatus.POSITION_REPEAT_EXIST, languageType);
                }
                companyPosition = new CompanyPosition(company.getId(), companyUserRelation.getDepartmentId(), positionName);
                companyPositionService.save(companyPosition);
            }
        }
        //部门人员的获得
        List<CompanyUserRelation> companyUserRelations = companyUserRelationService.findByCompanyIdAndDepartmentId(company.getId(), companyUserRelation.getDepartmentId());
        // The returned department is filled with its member relations and positions read back from
        // storage; the positions are put into a set.
        departmentAdd.setMembers(companyUserRelations);

        //部门职位的获得
        List<CompanyPosition> positions = companyPositionService.findByCompanyIdAndDepartmentId(company.getId(), departmentAdd.getId());
        departmentAdd.setPositions(new HashSet<>(positions));

        return ResultModel.suc(departmentAdd);
    }


    /**
     * 人的加人减
     *
     * @param departmentAddDelModel 对象
     * @param companyId
     * @param departmentId
     * @param languageType
     * @return
     */

    public ResultModel<List<CompanyUserRelation>> updateDepartmentMember(DepartmentAddDelModel departmentAddDelModel, Long companyId, Long departmentId, String languageType) {
        //人的加入
        if (departmentAddDelModel.getAddUserIds() != null) {
            // All additions run before any removal, and each loop stops at the first invalid id
            // with that id's error, keeping every change saved before it. An added user must be an
            // approved team member who has no relation to this department yet.
            for (Long addUserId : departmentAddDelModel.getAddUserIds()) {
                CompanyMemberInfo companyMemberInfo = companyMemberInfoService.findByCompanyIdAndUserIdAndStatus(companyId, addUserId, Constants.AuditStatus.adopt.getType());
                if (StringUtils.isEmpty(companyMemberInfo)) {
                    return ResultModel.error(ResultStatus.COMPANYMEMBERS_NO_EXIST, languageType);
                }
                CompanyUserRelation companyUserRelation = companyUserRelationService.findByUserIdAndCompanyIdAndDepartmentId(addUserId, companyId, departmentId);
                if (!StringUtils.isEmpty(companyUserRelation)) {
                    return ResultModel.error(ResultStatus.DEPARTMENTMEMBERS_EXIST, languageType);
                }
                // Added members join as ordinary members of the department.
                companyUserRelation = new CompanyUserRelation(addUserId, companyId, departmentId);
                companyUserRelationService.save(companyUserRelation);
            }
        }

        //人的减去
        if (departmentAddDelModel.getDelUserIds() != null) {
            // A removed user must be an approved member who has a relation to this department;
            // only that relation is soft-deleted, and the team membership stays.
            for (Long delUserId : departmentAddDelModel.getDelUserIds()) {
                CompanyMemberInfo companyMemberInfo = companyMemberInfoService.findByCompanyIdAndUserIdAndStatus(companyId, delUserId, Constants.AuditStatus.adopt.getType());
                if (StringUtils.isEmpty(companyMemberInfo)) {
                    return ResultModel.error(ResultStatus.COMPANYMEMBERS_NO_EXIST, languageType);
                }
                CompanyUserRelation companyUserRelation = companyUserRelationService.findByUserIdAndCompanyIdAndDepartmentId(delUserId, companyId, departmentId);
                if (StringUtils.isEmpty(companyUserRelation)) {
                    return ResultModel.error(ResultStatus.DEPARTMENTMEMBERS_NO_EXIST, languageType);
                }
                companyUserRelation.setDelFlag(true);
                companyUserRelationService.save(companyUserRelation);
            }
        }
        // The team row is used only to hold the member list; the data returned is what
        // findByCompanyIdAndDepartmentId gives after both loops have run.
        Company company = this.findById(companyId);

        //部门人员的获得
        List<CompanyUserRelation> companyUserRelationList = companyUserRelationService.findByCompanyIdAndDepartmentId(companyId, departmentId);

        company.setMembers(companyUserRelationList);

        return ResultModel.suc(company.getMembers());
    }

    /**
     * 部门的修改
     *
     * @param companyId
     * @param departmentId
     * @param userId
     * @param departmentInfo
     * @param updateDepartment
     * @param languageType
     * @return
     */
    public ResultModel<Company> updateDepartment(Long companyId, Long departmentId, Long userId, Company departmentInfo, Company updateDepartment, String languageType) {
        // A given name is alias-converted and applied to departmentInfo; that row is saved at the
        // end, after the executive change.
        if (!StringUtils.isEmpty(updateDepartment.getName())) {
            departmentInfo.setName(emojiConverter.toAlias(StringUtils.isEmpty(updateDepartment.getName()) ? "" : updateDepartment.getName()));
        }
        // The given user must be in the department before the current executive is demoted.
        if (companyUserRelationService.findByUserIdAndCompanyIdAndDepartmentId(userId, companyId, departmentId) == null) {
            return ResultModel.error(ResultStatus.DEPARTMENTMEMBERS_NO_EXIST, languageType);
        }
        //将原部门执行官变为普通成员
        CompanyUserRelation companyUserRelationExecutive = companyUserRelationService.findByExecutiveAndDepartmentIdAndDelFlagFalse(Constants.ExecutiveStatus.departmentExecutive.getType(), departmentId);
        // At most one current executive is found and lowered to ordinary member. If userId is
        // already that executive, the next step raises them again, so userId is the executive in
        // either case.
        if (companyUserRelationExecutive != null) {
            companyUserRelationExecutive.setExecutive(Constants.ExecutiveStatus.departmentOrdinaryMember.getType());
            companyUserRelationService.save(companyUserRelationExecutive);
        }
        //将指定成员变为执行官
        CompanyUserRelation companyUserRelation = companyUserRelationService.findByUserIdAndCompanyIdAndDepartmentId(userId, companyId, departmentId);
        // The relation is read again after the demotion, and its executive value is set and saved
        // only when it is not already executive.
        if (companyUserRelation == null) {
            return ResultModel.error(ResultStatus.DEPARTMENTMEMBERS_NO_EXIST, languageType);
        }
        if (!companyUserRelation.getExecutive().equals(Constants.ExecutiveStatus.departmentExecutive.getType())) {
            companyUserRelation.setExecutive(Constants.ExecutiveStatus.departmentExecutive.getType());
            companyUserRelationService.save(companyUserRelation);
        }

        // The department row is saved even when no name was given.
        this.save(departmentInfo);

        return ResultModel.ok();
    }

    /**
     * 部门删除.部门里面存在子部门要将子部门一起删除与人有关系的要删除
     *
     * @param companyId
     * @param departmentId
     * @param languageType
     * @return
     */
    public ResultModel<Company> deleteDepartment(Long companyId, Long departmentId, String languageType) {


        // findById skips deleted rows, so deleting an already deleted department returns
        // DEPARTMENT_OWNER_NO_EXIST.
        Company department = this.findById(departmentId);

        if (department == null) {
            return ResultModel.error(ResultStatus.DEPARTMENT_OWNER_NO_EXIST, languageType);
        }
        List<CompanyUserRelation> companyUserRelations = companyUserRelationService.findByCompanyIdAndDepartmentId(companyId, departmentId);
        // If no member relations are found for the department, the method returns
        // DEPARTMENTMEMBERS_NO_EXIST before changing anything.
        if (StringUtils.isEmpty(companyUserRelations)) {
            return ResultModel.error(ResultStatus.DEPARTMENTMEMBERS_NO_EXIST, languageType);
        }

        this.deleteDepartmentAndRelations(department, companyUserRelations);

        // One query with the ancestor pattern, for example "%,5,%" for department 5, finds
        // descendants at every depth. Each one also needs member relations; the first without any
        // ends the method, after department 5 and the earlier descendants have already been
        // deleted.
        List<Company> departmentList = this.findByParentIdsLikeAndDelFlagFalse("%" + "," + departmentId.toString() + "," + "%");
        if (departmentList != null) {
            for (Company departmentInfo : departmentList) {
                companyUserRelations = companyUserRelationService.findByCompanyIdAndDepartmentId(companyId, departmentInfo.getId());
                if (StringUtils.isEmpty(companyUserRelations)) {
                    return ResultModel.error(ResultStatus.DEPARTMENTMEMBERS_NO_EXIST, languageType);
                }
                this.deleteDepartmentAndRelations(departmentInfo, companyUserRelations);
            }
        }

        return ResultModel.ok();

    }

    /**
     * 删除部门及其与人的关系
     *
     * @param department
     * @param companyUserRelations
     */
    private void deleteDepartmentAndRelations(Company department, List<CompanyUserRelation> companyUserRelations) {
        // Relations are soft-deleted before the department row; the caller must pass the relations
        // that belong to that department.
        for (CompanyUserRelation companyUserRelation : companyUserRelations) {
            companyUserRelation.setDelFlag(true);
            companyUserRelationService.save(companyUserRelation);
        }
        department.setDelFlag(true);
        this.save(department);
    }


    @Override
    public List<Company> findByParentIdAndDelFlagFalse(Long parentId) {
        // Returns direct children only, unlike the parentIds pattern lookups, which reach every
        // depth.
        return dao.findByParentIdAndDelFlagFalse(parentId);
    }

    /**
     * 查询部落信息的方法
     *
     * @param companyId
     * @return
     */

    public ResultModel<CompanyInformationModel> queryCompanyInformation(Long companyId, String languageType) {
        // The summary is filled step by step, and the method returns an error at the first missing
        // piece: team, owner user, version level, member list or project list.
        CompanyInformationModel companyInformationModel = new CompanyInformationModel();
        Company company = this.findById(companyId);
        if (company == null) {
            return ResultModel.error(ResultStatus.COMPANY_NO_EXIST, languageType);
        }
        companyInformationModel.setCompanyName(company.getName());
        companyInformationModel.setCompanyDescription(company.getDescription());
        companyInformationModel.setCompanyLogo(company.getLogo());
        companyInformationModel.setIndustry(company.getIndustry());
        // Locality joins province, city and district with slashes, such as "A/B/C"; through string
        // concatenation, a null part appears as the text null.
        companyInformationModel.setLocality(company.getProvince() + "/" + company.getCity() + "/" + company.getDistrict());
        User user = userService.findById(company.getOwnerId());
        if (user == null) {
            return ResultModel.error(ResultStatus.ACCOUNT_NO_EXIST, languageType);
        }
        companyInformationModel.setOwner(user.getName());
        companyInformationModel.setUserLogo(user.getAvatar());

        VersionLevel versionLevel = versionService.findByIdAndDelFlagFalse(company.getVersionId());
        if (StringUtils.isEmpty(versionLevel)) {
            return ResultModel.error(ResultStatus.VERSION_NO_EXIST, languageType);
        }

        // The limits come from the team's version level: size gives the file maximum and
        // defaultMember the member maximum. The current file figure is the value from
        // findCompanyIdCountFileSize, converted to long.
        companyInformationModel.setFileMaxNumber(versionLevel.getSize());
        companyInformationModel.setMaxMembers(versionLevel.getDefaultMember());
        companyInformationModel.setFileNumber(fileService.findCompanyIdCountFileSize(companyId).longValue());

        // Only approved (adopt) members are counted; an empty list gives 0, and only a null list
        // is an error.
        List<CompanyMemberInfo> companyMemberInfoList = companyMemberInfoService.findByCompanyIdAndStatus(companyId, Constants.AuditStatus.adopt.getType());
        if (companyMemberInfoList == null) {
            return ResultModel.error(ResultStatus.COMPANYMEMBERS_NO_EXIST, languageType);
        }
        companyInformationModel.setMembers((long) companyMemberInfoList.size());

        // Non-deleted projects are counted the same way: an empty list gives 0, and only null is
        // an error.
        List<Project> projectList = projectService.findByCompanyIdAndDelFlagFalse(companyId);

        if (projectList == null) {
            return ResultModel.error(ResultStatus.PROJECT_NO_EXIST, languageType);
        }
        companyInformationModel.setProjectNumber((long) projectList.size());
        return ResultModel.suc(companyInformationModel);
    }

    @Override
    public List<Company> findByIdIn(List<Long> companyIds) {
        List<Company> companyList = new ArrayList<>();
        // The DAO returns raw rows of id and name. Each row becomes a Company with only those two
        // fields set, and the id is parsed from its text form; the order follows the rows, and an
        // id with no row produces no entry.
        for (Object[] row : dao.findByIdIn(companyIds)) {
            Company company = new Company();
            company.setId(Long.valueOf(row[0].toString()));
            company.setName(row[1].toString());
            companyList.add(company);

        }
        return companyList;
    }

}
