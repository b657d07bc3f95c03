/*
 * Manages projects and the records that depend on them. Read methods pass straight through to
 * ProjectDao queries, most of which match only rows whose delete flag is false. Write methods
 * change a Project, save it through the base service, then update memberships through
 * ProjectUserService, add task panels, and send in-app notices, activity records and device
 * pushes. A project with an empty company id is personal, so several lookups switch to a
 * company-id-is-null query when companyId is empty. projectList and projectInfo fill display
 * fields on each project from membership rows and task counts. The update, hand-over, logo and
 * status methods expect the caller to have loaded the project, and for hand-over the current
 * owner's membership row, before the call.
 */
package com.ym.tlifang.service.project;

import com.alibaba.dubbo.config.annotation.Service;
import com.github.binarywang.java.emoji.EmojiConverter;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.project.ProjectDao;
import com.ym.tlifang.dao.task.TaskPanelDao;
import com.ym.tlifang.model.project.ProjectColorAvatarModel;
import com.ym.tlifang.model.project.ProjectMemberAddDelModel;
import com.ym.tlifang.model.user.OwnerModle;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.project.ProjectUser;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.file.FileFolderService;
import com.ym.tlifang.service.push.XgPushService;
import com.ym.tlifang.service.system.DictionaryService;
import com.ym.tlifang.service.system.DynamicService;
import com.ym.tlifang.service.system.NoticeService;
import com.ym.tlifang.service.task.TaskConcernService;
import com.ym.tlifang.service.task.TaskService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.system.Dictionary;
import com.ym.tlifang.task.TaskPanel;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 项目表(Project)service实现类
 */
@Component
@Service(interfaceClass = ProjectService.class,timeout = 30000, retries = -1)
public class ProjectServiceImpl extends AbstractBaseService<Project, ProjectDao>
		implements ProjectService {
	Logger logger= LoggerFactory.getLogger(ProjectServiceImpl.class);

	/**
	 * Stores the default task panel directly, both for the default project set up per user and for
	 * each project made by createProject.
	 */
	@Autowired
	private TaskPanelDao taskPanelDao;
	
	/**
	 * Source of membership rows: viewer and owner checks, member lists and counts, and the saves
	 * made on create, hand-over and delete.
	 */
	@Autowired
	private ProjectUserService projectUserService;

	@Autowired
	private UserService userService;

	/**
	 * Supplies the three task counts that projectInfo puts on each project.
	 */
	@Autowired
	private TaskService taskService;

	@Autowired
	private FileFolderService fileFolderService;

	@Autowired
	private DictionaryService dictionaryService;

	/**
	 * Writes in-app notices on hand-over and status changes; every call is wrapped in a try so a
	 * notice failure does not stop the method.
	 */
	@Autowired
	private NoticeService noticeService;

	@Autowired
	private TaskConcernService taskConcernService;

	@Autowired
	private DynamicService dynamicService;

	/**
	 * Turns emoji in names and descriptions into text aliases before they are stored.
	 */
	@Autowired
	private static EmojiConverter emojiConverter = EmojiConverter.getInstance();

	/**
	 * Sends device pushes, and is called only for members whose user has a non-blank push token.
	 */
	@Autowired
	private XgPushService xgPushService;

	@Override
	public Project findByProjectId(Long projectId) {
		// Matches only a project whose delete flag is false; findByProjectIdNotFlag is the variant
		// that ignores the flag.
		return dao.findByIdAndDelFlag(projectId,false);
	}

	@Override
	public Boolean findByProjectIdAndCompanyId(Long projectId) {
		// True only when a project with this id is not deleted and has a company id set, so
		// personal projects and deleted projects both give false.
		return null != dao.findByIdAndCompanyIdIsNotNullAndDelFlagFalse(projectId);
	}

	@Override
	public Project findByProjectIdNotFlag(Long projectId) {
		// Looks up by id alone, so a soft-deleted project can be returned here.
		return dao.findById(projectId);
	}

	@Override
	public Project save(Project project) {
		// Delegates to the base service; every save(...) call in this class passes through this
		// override.
		return super.save(project);
	}

	/**
	 * 保存默认项目和默认面板
	 * @param userId
	 * @param companyId
	 */
	@Override
	public void saveDefaultProjectAndDefaultPanel(Long userId, Long companyId,String languageType) {
		// 创建项目
		if(StringUtils.isEmpty(companyId)) {
			//项目
			Project personalProject = super.save(new Project(
					Constants.LanguageType.US.getName().equals(languageType) ? "Default personal project" : "默认个人项目",
					"0", userId, "cloud-b", "#ffdc2e","0","1"));
			// 项目成员
			projectUserService.save(new ProjectUser(userId,personalProject.getId(),Constants.TypeStatus.projectOwner.getType(),Constants.AsteriskStatus.noAsterisk.getType()));
			//面板
			taskPanelDao.save(new TaskPanel(personalProject.getId(), Constants.LanguageType.US.getName().equals(languageType) ? "Default panel" : "默认面板", 1L,"1"));
			//文件夹
			fileFolderService.autoGenerateFolder(personalProject.getId(), Constants.FileType.project.getType(),userId,"0",languageType);
		}else{
			//项目
			Project companyProject=super.save(new Project(Constants.LanguageType.US.getName().equals(languageType) ? "Default company project" : "默认公司项目",companyId,"0",userId, "sun-b", "#f1aceb","0","1"));
			// 项目成员
			projectUserService.save(new ProjectUser(userId,companyId,companyProject.getId(),Constants.TypeStatus.projectOwner.getType(),Constants.AsteriskStatus.noAsterisk.getType()));
			//面板
			taskPanelDao.save(new TaskPanel(companyProject.getId(),Constants.LanguageType.US.getName().equals(languageType) ? "Default panel" : "默认面板",1L,"1"));
			//文件夹
			fileFolderService.autoGenerateFolder(companyProject.getId(), Constants.FileType.project.getType(),userId,"1",languageType);
		}
	}

	/**
	 * owner_id为所属用户id，TYPE为项目类型
	 *
	 * @param ownerId
	 * @param type
	 * @return
	 */
	public Project findByOwnerIdAndType(Long ownerId, String type) {
		// Only personal projects match, because the query requires a null company id as well as a
		// false delete flag.
		return dao.findByOwnerIdAndTypeAndCompanyIdIsNullAndDelFlag(ownerId, type,false);
	}

	/**
	 * 根据所属用户id,类型,公司id,
	 *
	 * @param ownerId
	 * @param type
	 * @param companyId
	 * @return
	 */
	public Project findByOwnerIdAndTypeAndCompanyId(Long ownerId, String type, Long companyId) {
		// Unlike findByOwnerIdAndType, this matches on a given company id, so a null companyId
		// does not fall back to personal projects here.
		return dao.findByOwnerIdAndTypeAndCompanyIdAndDelFlag(ownerId, type, companyId,false);
	}

	/**
	 * 根据所从属用户，公司id ，项目id
	 * @param ownerId
	 * @param companyId
	 * @param projectId
	 * @return
	 */
	public Project findByOwnerIdAndCompanyIdAndId(Long ownerId,Long companyId,Long projectId){
		// An empty company id selects the IsNull query, so a personal project is found by owner
		// and id without comparing companies.
		if (StringUtils.isEmpty(companyId)){
			return dao.findByOwnerIdAndCompanyIdIsNullAndIdAndDelFlagFalse(ownerId,projectId);
		}else{
            return dao.findByOwnerIdAndCompanyIdAndIdAndDelFlagFalse(ownerId,companyId,projectId);
        }
	}
	/**
	 * 通过公司id和项目名称查询
	 *
	 * @param companyId
	 * @param name
	 * @return
	 */
	public Project findByCompanyIdAndName(Long companyId, String name) {
		// Matches an exact name within one company among non-deleted projects.
		return dao.findByCompanyIdAndNameAndDelFlagFalse(companyId, name);
	}

	/**
	 * 通过拥有者id,companyId,name
	 *
	 * @param ownerId
	 * @param name
	 * @return
	 */
	public Project findByOwnerIdAndCompanyIdAndName(Long ownerId, Long companyId, String name) {
		// The name is looked up among the owner's projects in the given company, or among the
		// owner's personal projects when companyId is empty.
		if(!StringUtils.isEmpty(companyId)){
			return dao.findByOwnerIdAndCompanyIdAndNameAndDelFlagFalse(ownerId, companyId, name);
		}else{
			return dao.findByOwnerIdAndCompanyIdIsNullAndNameAndDelFlagFalse(ownerId,name);
		}
	}

	/**
	 * owner_id为所属用户id，根据项目id查询项目
	 *
	 * @param ownerId
	 * @param id
	 * @return
	 */
	public Project findByOwnerIdAndId(Long ownerId, Long id) {
		// No company condition applies, so the project may be personal or belong to any company.
		return dao.findByOwnerIdAndIdAndDelFlagFalse(ownerId, id);
	}

	/**
	 * 通过公司id和所属用户id查询项目
	 *
	 * @param companyId
	 * @param ownerId
	 * @return
	 */
	public List<Project> findListByCompanyIdAndOwnerId(Long companyId, Long ownerId) {
		// Empty companyId returns the owner's personal projects; otherwise it returns only the
		// owner's projects in that company.
		if (StringUtils.isEmpty(companyId)) {
			return dao.findListByCompanyIdIsNullAndOwnerIdAndDelFlagFalse(ownerId);
		} else {
			return dao.findListByCompanyIdAndOwnerIdAndDelFlagFalse(companyId, ownerId);
		}

	}
	/**
	 * 根据公司Id和项目Id条件查询项目
	 * @param companyId
	 * @param projectId
	 * @return
	 */
	public Project findByCompanyIdAndProjectId(Long companyId,Long projectId){
		// With an empty companyId, the project must be personal to match; otherwise it must belong
		// to the given company.
		if (StringUtils.isEmpty(companyId)){
			return dao.findByCompanyIdIsNullAndIdAndDelFlagFalse(projectId);
		}else{
            return dao.findByCompanyIdAndIdAndDelFlagFalse(companyId,projectId);
        }
	}


	/**
	 * 返回项目列表的详细信息
	 *
	 * @param projects
	 * @param user
	 * @param languageType
	 * @return 项目的信息
	 */
	public List<Project> findByIdAndDelFlagFalse(List<Project> projects, User user,Long companyId,String languageType) {
		// projects must hold at least one element, since the first one is read before the list is
		// built.
		findByProjectId(projects.get(0).getId());
		return projectList(user, projects,companyId,languageType);
	}

	@Override
	public List<Project> projectList(User user, List<Project> projects,Long companyId,String languageType) {
		// A new list is built, but on success projectInfo returns the same object it was given, so
		// the input projects are the ones filled in.
		List<Project> projectList=new ArrayList<>();
		// A null input gives an empty list rather than an exception.
		if (projects != null){
			for (Project project:projects){
				project=projectInfo(user,project,companyId,languageType).getData();
				projectList.add(project);
			}
		}
		return projectList;
	}

	/**
	 * 项目信息
	 *
	 * @param user
	 * @param project
	 * @param languageType
	 * @return
	 */
	public ResultModel<Project> projectInfo(User user, Project project,Long companyId,String languageType){
		// 判断是否项目成员
		ProjectUser projectUser = projectUserService.findByUserIdAndProjectIdAndDelFlagFalse(user.getId(),project.getId(),languageType);
		// The viewing user must be a member; otherwise an error result is returned before any
		// field on project is set.
		if(projectUser == null){//判断是否为项目成员
			return ResultModel.error(ResultStatus.PROJECTMEMBER_NO_EXIST,languageType);
		}
		// The viewer's own membership status is copied onto the project, so this value differs
		// from one viewer to the next.
		project.setAsterisk(projectUser.getStatus());
		// 项目成员个数

		List<ProjectUser> projectUsers = projectUserService.findListByCompanyIdAndProjectId(companyId,project.getId());
		if (projectUsers == null){
			return ResultModel.error(ResultStatus.PROJECTMEMBER_NO_EXIST,languageType);
		}
		// memberCount is the number of membership rows for this company and project; an empty list
		// gives 0, not an error.
		int memberCount = projectUsers.size();
		project.setMemberCount(memberCount);
		// 查询项目所有者拥有者
		user = userService.findById(project.getOwnerId());
		// The user parameter now holds the project owner, so nothing after this point refers to
		// the viewer.
		if(user == null){
			return ResultModel.error(ResultStatus.ACCOUNT_NO_EXIST,languageType);
		}
		// The owner's own membership row supplies the role type shown in the owner model; an owner
		// without such a row gives an error.
		projectUser = projectUserService.findByCompanyIdAndUserIdAndProjectId(companyId,user.getId(),project.getId());
		if(projectUser == null){
			return ResultModel.error(ResultStatus.PROJECTMEMBER_NO_EXIST,languageType);
		}

		OwnerModle owner = new OwnerModle(user.getId(),user.getName(),user.getAvatar(),projectUser.getType());
		project.setOwnerModle(owner);

		// 查询项目成员
		List<ProjectUser> projectUserList = projectUserService.findListByCompanyIdAndProjectId(companyId,project.getId());
		// The member list is read again with the same arguments as the count above, and it is used
		// to build the member entries.
		if (projectUserList == null){
			return ResultModel.error(ResultStatus.PROJECTMEMBER_NO_EXIST,languageType);
		}
		List<User> ownerModelList = new ArrayList<>();
		for(ProjectUser users:projectUserList){
			/** 成员头像*/
			// The member's type is set on a copy of the User from the membership row so each listed
			// member carries its role in this project: one transaction shares the User of every row.
			user = new User();
			BeanUtils.copyProperties(users.getUser(), user);
			user.setManager(users.getType());
			ownerModelList.add(user);
		}
		project.setMembers(ownerModelList);
		// 今日新建任务数
		Integer todayTask = taskService.countByProjectIdAndUpdateDateAndDelFlagFalse(project.getId());
		project.setTodayTask(todayTask);
		/** 完成任务数 */
		Integer finishTask = taskService.countByProjectIdAndStatusAndDelFlagFalse(project.getId(),"1");
		// Finished tasks are those with status "1"; with 3 of 10 tasks at that status, finishTask
		// is 3 and tasksCount is 10.
		project.setFinishTask(finishTask);
		/** 总任务数 */
		Integer taskCount = taskService.countByProjectIdAndDelFlagFalse(project.getId());
		project.setTasksCount(taskCount);
		// The success result carries the same project object that was passed in, now filled.
		return ResultModel.suc(project);
	}

	/**
	 * 创建项目
	 *
	 * @param project
	 * @param user
	 * @param languageType
	 * @return
	 */
	public ResultModel<Project> createProject(Project project, User user,String languageType) {
		// 颜色表
		Dictionary color_type = dictionaryService.findByTypeAndDelFlagFalse("color_type");
		// Both dictionary lookups must succeed before anything is stored; a missing colour or logo
		// entry returns an error with no rows written.
		if (color_type == null) {
			return ResultModel.error(ResultStatus.PCOLOR_NO_EXIST,languageType);
		} else {
			// Colour and logo are both taken from the dictionary entry's getLabelCh value,
			// replacing any value sent in the request.
			project.setColor(color_type.getLabelCh());
		}

		// logo表
		Dictionary logo_type = dictionaryService.findByTypeAndDelFlagFalse("logo_type");
		if (logo_type == null) {
			return ResultModel.error(ResultStatus.PLOGO_NO_EXIST,languageType);
		} else {
			project.setLogo(logo_type.getLabelCh());
		}
		// The caller becomes the owner, whatever ownerId the request carried.
		project.setOwnerId(user.getId());
		// Emoji become text aliases before storage; an empty or null description is first turned
		// into an empty string.
		project.setName(emojiConverter.toAlias(project.getName()));
		// 描述
		project.setDescription(emojiConverter.toAlias(StringUtils.isEmpty(project.getDescription())?"":project.getDescription()));
		// 到期时间
		if (project.getDateDue() != null) {
			// The due date must be strictly after now; a date equal to or before the current time
			// gives PARAM_ERROR, still before any save.
			if (project.getDateDue().after(new Date()) == false) {
				return ResultModel.error(ResultStatus.PARAM_ERROR,languageType);
			}
		}

		// The project is saved first so that its generated id exists for the memberships and the
		// panel below.
		project = save(project);
		// 创建成员
		if (project.getAdduser() != null) {
			// Memberships are created only for the ids in adduser, so the owner gets a membership
			// only if their own id is in that list.
			for (Long addUser : project.getAdduser()) {
				ProjectUser projectUser = new ProjectUser(addUser,project.getCompanyId(),project.getId(), Constants.AsteriskStatus.noAsterisk.getType());
				// equals compares Long values, so the owner match holds for any id, whereas ==
				// could fail for ids outside the small cached range.
				if (addUser.equals(project.getOwnerId())) {
					projectUser.setType(Constants.TypeStatus.projectOwner.getType());
				} else {
					projectUser.setType(Constants.TypeStatus.projectOrdinaryMember.getType());
				}
				projectUserService.save(projectUser);
				// Pushes go only to non-owner members, and only when the saved membership has a
				// user with a non-blank push token.
				if(!projectUser.getType().equals(Constants.TypeStatus.projectOwner.getType())){
					/**push推送*/
					if ("0".equals("0")) {
						if (!StringUtils.isEmpty(projectUser.getUser()) && StringUtils.isNotBlank(projectUser.getUser().getPushToken())) {
							//中文推送
							xgPushService.pushTokenIosOrAndroidBelievers(projectUser.getUser().getPushToken(), Constants.TitleNotify.project.getName(), user.getName() + Constants.ContentNotify.projectInvitation.getName()+project.getName(), null, Constants.IntentType.systemNotice.getType());
						}
					} else {
						//英文推送
						if (!StringUtils.isEmpty(projectUser.getUser()) && StringUtils.isNotBlank(projectUser.getUser().getPushToken())) {
							xgPushService.pushTokenForeign(projectUser.getUser().getPushToken(), Constants.TitleNotify.project.getEnglishName(), user.getName() + Constants.ContentNotify.projectInvitation.getEnglishName()+project.getName(), Constants.SHOWFLAG);
						}
					}
				}
			}
		}
		// 面板
		taskPanelDao.save(new TaskPanel(project.getId(), Constants.LanguageType.US.getName().equals(languageType) ? "Default panel" : "默认面板", 1L,"1"));

		// The success result returns the saved project; the memberships and panel are written but
		// not attached to it.
		return ResultModel.suc(project);
	}

	/**
	 * 更新项目
	 *
	 * @param user
	 * @param project
	 * @param languageType
	 * @return
	 */
	public ResultModel<Project> updateProject(User user, Project storedProject, Project project,String languageType) {

		// Only non-empty fields of the incoming project overwrite storedProject, so an empty name
		// or description keeps the stored value.
		if (!StringUtils.isEmpty(project.getName())) {
			storedProject.setName(emojiConverter.toAlias(project.getName()));
		}
		//备注
		if (!StringUtils.isEmpty(project.getDescription())) {
			storedProject.setDescription(emojiConverter.toAlias(project.getDescription()));
		}
		// 项目布局
		if(!StringUtils.isEmpty(project.getTaskLayoutStyle())){
			storedProject.setTaskLayoutStyle(project.getTaskLayoutStyle());
		}
		// 到期时间-----------
		if(!StringUtils.isEmpty(project.getDateDue())){
			// On rejection the earlier name and description changes are left on storedProject but
			// not saved here.
			if(!project.getDateDue().after(new Date())){   //到期时间必须晚于当前时间
				return ResultModel.error(ResultStatus.PARAM_ERROR,languageType);
			}
			// Only a due date that passes the check above reaches storedProject.
			storedProject.setDateDue(project.getDateDue());
		}

		// storedProject is saved; the incoming project only supplies the
		// requested values.
		project = save(storedProject);
		return ResultModel.suc(project);
	}
	/**
	 * 移交项目给另一个用户
	 * @param user
	 * @param projectOwnerUser
	 * @param project
	 * @param userId
	 * @param languageType
	 * @return
	 */
	public ResultModel<Project> updateHandProject(User user, ProjectUser projectOwnerUser, Project project,Long userId,String languageType) {
		// 该人变为拥有者
		ProjectUser newOwnerUser = projectUserService.findByUserIdAndProjectIdAndDelFlagFalse(userId,project.getId(),languageType);
		// The target must already be a non-deleted member of the project; otherwise an error is
		// returned and the current owner's row is not touched.
		if (newOwnerUser == null){
			return ResultModel.error(ResultStatus.PROJECTMEMBER_NO_EXIST,languageType);
		}else{
			// 原拥有者改为项目管理层，同时更改TYPE
			projectOwnerUser.setType(Constants.TypeStatus.projectManager.getType());
			// 保存
			projectUserService.save(projectOwnerUser);
			// The variable now points at the new owner's row, so the save below and the push at
			// the end both use that row.
			projectOwnerUser = newOwnerUser;
			projectOwnerUser.setType(Constants.TypeStatus.projectOwner.getType());
		}
		// 项目所属人修改
		projectUserService.save(projectOwnerUser);
		// ownerId changes only after both membership rows are saved, so the project and membership
		// records agree once all three saves finish.
		project.setOwnerId(userId);
		project = save(project);

		/**
		 * 添加项目的本地通知,给那位负责人通知
		 */
		Map map = new HashMap();
		// The notice map holds the project id, an action label, and Chinese and English messages
		// built from the acting user's name and the project name.
		map.put("projectId", project.getId());
		map.put("action", "移交项目");
		map.put("msg",user.getName()+ Constants.NoticeContent.letProject.getName()+project.getName()+ Constants.NoticeContent.removeToYou.getName());
		map.put("msgEn", user.getName()+ Constants.NoticeContent.letProject.getNameEnglish()+project.getName()+ Constants.NoticeContent.removeToYou.getNameEnglish());
		try {
			// The notice is addressed to the new owner (userId) and names the acting user as its
			// sender.
			noticeService.saveSendNotice(userId, Constants.NoticeParentType.project, Constants.NoticeType.ProjectMakeOver, Constants.Originator.member, user.getId(), map,"2");
		} catch (Exception e) {
			// The exception is logged and swallowed, so the saved ownership change stays and the
			// activity record and push still run.
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		}
		/**添加动态*/
		dynamicService.saveDynamic(user.getId(), Constants.DynamicParentType.project,project.getId(), Constants.DynamicOriginatorType.project, project.getId(), Constants.DynamicType.moveProject.getName(), Constants.DynamicActionType.postProject, Constants.DynamicType.moveProject.getNameEnglish());
		/**push推送*/
		if ("0".equals("0")) {
			// The push goes to the user on the new owner's membership row, when that user has a
			// non-blank token.
			if (!StringUtils.isEmpty(projectOwnerUser.getUser()) && StringUtils.isNotBlank(projectOwnerUser.getUser().getPushToken())) {
				//中文推送
				xgPushService.pushTokenIosOrAndroidBelievers(projectOwnerUser.getUser().getPushToken(), Constants.TitleNotify.project.getName(), user.getName() + Constants.ContentNotify.handOverProject.getName()+"移交给你", null, Constants.IntentType.systemNotice.getType());
			}
		} else {
			//英文推送
			if (!StringUtils.isEmpty(projectOwnerUser.getUser()) && StringUtils.isNotBlank(projectOwnerUser.getUser().getPushToken())) {
				xgPushService.pushTokenForeign(projectOwnerUser.getUser().getPushToken(), Constants.TitleNotify.project.getEnglishName(), user.getName() + Constants.ContentNotify.handOverProject.getEnglishName(), Constants.SHOWFLAG);
			}
		}
		return ResultModel.suc(project);
	}

	/**
	 *更改颜色和图标
	 * @param user
	 * @param projectColorAvatarModel
	 * @param project
	 * @return
	 */
	public ResultModel<Project> updateLogoAndColorProject(User user, ProjectColorAvatarModel projectColorAvatarModel, Project project) {
		// 颜色
		if(!StringUtils.isEmpty(projectColorAvatarModel.getColor())){
			project.setColor(projectColorAvatarModel.getColor());
		}
		// logo
		if(!StringUtils.isEmpty(projectColorAvatarModel.getLogo())){
			project.setLogo(projectColorAvatarModel.getLogo());
		}
		// Empty colour or logo values keep the current ones, but the project is saved even when
		// nothing changed.
		project = save(project);
		return ResultModel.suc(project);
	}

	/**
	 * 更改项目状态
	 * @param user
	 * @param project
	 * @param projectMemberAddDelModel
	 * @param languageType
	 * @return
	 */
	public ResultModel<Project> updateProjectStatus(User user, Project project, ProjectMemberAddDelModel projectMemberAddDelModel,String languageType) {
		// Only these two status values change the project; any other value skips both branches and
		// returns success with the project unsaved.
		if (Constants.ProjectStatus.projectConduct.getType().equals(projectMemberAddDelModel.getStatus())) {
			project.setStatus(Constants.ProjectStatus.projectConduct.getType());
			// The status is saved before members are read, so a member-list error returned below
			// comes after the change is already stored.
			save(project);

			// ---------------------------------项目重新激活--------------------------
			//如果是公司的项目
			if(project.getCompanyId() != null){
				// Notices and pushes are sent only for company projects; a personal project is
				// just saved.
				List<ProjectUser> projectUserList = projectUserService.findListByCompanyIdAndProjectId(project.getCompanyId(),project.getId());
				if (projectUserList == null){
					return ResultModel.error(ResultStatus.PROJECTMEMBER_NO_EXIST,languageType);
				}
				// Every member row, the acting user's included, gets a notice and, with a
				// non-blank token, a push.
				for(ProjectUser projectUser :projectUserList){
					/**
					 * 添加项目的本地通知
					 */
					Map map = new HashMap();
					map.put("projectId", project.getId());
					map.put("action", "重新激活项目");
					map.put("msg",user.getName()+Constants.NoticeContent.letProject.getName()+project.getName()+Constants.NoticeContent.restart.getName());
					map.put("msgEn", user.getName()+Constants.NoticeContent.letProject.getNameEnglish()+project.getName()+Constants.NoticeContent.restart.getNameEnglish());
					try {
						noticeService.saveSendNotice(projectUser.getUserId(), Constants.NoticeParentType.project, Constants.NoticeType.ProjectReactivate, Constants.Originator.member, user.getId(), map,"2");
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
						e.printStackTrace();
					}
					/**push推送*/
					if (!StringUtils.isEmpty(projectUser.getUser()) && StringUtils.isNotBlank(projectUser.getUser().getPushToken())) {
						xgPushService.pushTokenIosOrAndroidBelievers(projectUser.getUser().getPushToken(), Constants.TitleNotify.project.getName(), user.getName() + Constants.ContentNotify.handOverProject.getName()+"重新激活", null, Constants.IntentType.systemNotice.getType());
					}
				}
			}
		}
		// ---------------------------------项目完成--------------------------
		if (Constants.ProjectStatus.projectAccomplish.getType().equals(projectMemberAddDelModel.getStatus())) {
			project.setStatus(Constants.ProjectStatus.projectAccomplish.getType());
			// Besides the member notices, completion writes an activity record for both personal
			// and company projects, which reactivation does not do.
			save(project);
			//如果是公司的项目
			if(project.getCompanyId() != null){
				List<ProjectUser> projectUserList = projectUserService.findListByCompanyIdAndProjectId(project.getCompanyId(),project.getId());
				if (projectUserList == null){
					// Returning here skips the activity record, although the completed status was
					// already saved above.
					return ResultModel.error(ResultStatus.PROJECTMEMBER_NO_EXIST,languageType);
				}
				for(ProjectUser projectUser :projectUserList){
					/**
					 * 添加项目的本地通知
					 */
					Map map = new HashMap();
					map.put("projectId", project.getId());
					map.put("action", "完成项目");
					map.put("msg", user.getName()+Constants.NoticeContent.finishProject.getName() +project.getName());
					map.put("msgEn", user.getName()+Constants.NoticeContent.finishProject.getNameEnglish() +project.getName());
					try {
						noticeService.saveSendNotice(projectUser.getUserId(), Constants.NoticeParentType.project, Constants.NoticeType.projectFinish, Constants.Originator.member, user.getId(), map,"2");
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
						e.printStackTrace();
					}
					/**push推送*/
					if ("0".equals("0")) {
						if (!StringUtils.isEmpty(projectUser.getUser()) && StringUtils.isNotBlank(projectUser.getUser().getPushToken())) {
							//中文推送
							xgPushService.pushTokenIosOrAndroidBelievers(projectUser.getUser().getPushToken(), Constants.TitleNotify.project.getName(), user.getName() + Constants.ContentNotify.finishProject.getName()+project.getName(), null, Constants.IntentType.systemNotice.getType());
						}
					} else {
						//英文推送
						if (!StringUtils.isEmpty(projectUser.getUser()) && StringUtils.isNotBlank(projectUser.getUser().getPushToken())) {
							xgPushService.pushTokenForeign(projectUser.getUser().getPushToken(), Constants.TitleNotify.project.getEnglishName(), user.getName() + Constants.ContentNotify.finishProject.getEnglishName()+project.getName(), Constants.SHOWFLAG);
						}
					}
				}
			}
			// 动态
			dynamicService.saveDynamic(user.getId(),Constants.DynamicParentType.project, project.getId(), Constants.DynamicOriginatorType.project, project.getId(), Constants.DynamicType.commitProject.getName(), Constants.DynamicActionType.completeProject,Constants.DynamicType.commitProject.getNameEnglish());
		}
		// Success returns the project as changed by whichever branch ran.
		return ResultModel.suc(project);
	}

	public Project findByMongodbId(String mongodbId) {
		return dao.findByMongodbId(mongodbId);
	}
	/**
	 * 根据公司id查看所有项目
	 * @param companyId
	 * @return
	 */
	@Override
	public List<Project> findByCompanyIdAndDelFlagFalse(Long companyId){
		return dao.findByCompanyIdAndDelFlagFalse(companyId);
	}
	/**
	 * 通过部门id查询部门内的项目总个数
	 * @param departmentId
	 * @return
	 */
	@Override
	public Long findProjectNumByDepartmentId(Long departmentId) {
		return dao.findProjectNumByDepartmentId(departmentId);
	}
	/**
	 * 通过部门id查询部门内已完成的项目总个数
	 * @param departmentId
	 * @return
	 */
	@Override
	public Long findCompeteNumByDepartmentId(Long departmentId) {
		return dao.findCompeteNumByDepartmentId(departmentId);
	}
	/**
	 * 通过部门id查询部门内进行中的项目总个数
	 * @param departmentId
	 * @return
	 */
	@Override
	public Long findOngoingNumByDepartmentId(Long departmentId) {
		return dao.findOngoingNumByDepartmentId(departmentId);
	}
	/**
	 * 通过部门id查询部门内暂停中的项目总个数
	 * @param departmentId
	 * @return
	 */
	@Override
	public Long findStopNumByDepartmentId(Long departmentId) {
		return dao.findStopNumByDepartmentId(departmentId);
	}
	/**
	 * 通过部门id查询部门内已到期的项目总个数
	 * @return
	 */
	@Override
	public Long findOverdueNumByDepartmentId(Long departmentId,Date nowDate) {
		// The caller supplies nowDate as the overdue cut-off instead of the time being read here.
		return dao.findOverdueNumByDepartmentId(departmentId,nowDate);
	}
	/**
	 * 通过部门Id及用户ID查询部门内的项目总个数
	 * @param departmentId
	 * @param userId
	 * @return
	 */
	@Override
	public Long findProjectNumByDepartmentIdAndUserId(Long departmentId,Long userId){
		return dao.findProjectNumByDepartmentIdAndUserId(departmentId,userId);
	}
	/**
	 * 通过部门id及用户ID查询部门内已完成的项目总个数
	 * @param departmentId
	 * @param userId
	 * @return
	 */
	@Override
	public Long findCompeteNumByDepartmentIdAndUserId(Long departmentId,Long userId){
		return dao.findCompeteNumByDepartmentIdAndUserId(departmentId,userId);
	}
	/**
	 * 通过部门id及用户ID查询部门内进行中的项目总个数
	 * @param departmentId
	 * @param userId
	 * @return
	 */
	@Override
	public Long findOngoingNumByDepartmentIdAndUserId(Long departmentId,Long userId){
		return dao.findOngoingNumByDepartmentIdAndUserId(departmentId,userId);
	}
	/**
	 * 通过部门id及用户ID查询部门内暂停中的项目总个数
	 * @param departmentId
	 * @param userId
	 * @return
	 */
	@Override
	public Long findStopNumByDepartmentIdAndUserId(Long departmentId,Long userId){
		return dao.findStopNumByDepartmentIdAndUserId(departmentId,userId);
	}
	/**
	 * 通过部门id及用户ID查询部门内已到期的项目总个数
	 * @param departmentId
	 * @param userId
	 * @return
	 */
	@Override
	public Long findOverdueNumByDepartmentIdAndUserIdAndDateDue(Long departmentId,Long userId,Date dateDue){
		// As with the department-only count, the cut-off date comes from the caller.
		return dao.findOverdueNumByDepartmentIdAndUserIdAndDateDue(departmentId,userId,dateDue);
	}

	/**
	 * 根据公司和项目id得到项目所有的用户数量
	 * @param companyId
	 * @param projectId
	 * @return
	 */
	@Override
	public Long findMemberNumByCompanyIdAndProjectId(Long companyId, Long projectId) {
		return dao.findMemberNumByCompanyIdAndProjectId(companyId,projectId);
	}
	/**
	 * 根据公司和状态查询项目数量
	 * @param companyId
	 * @param status
	 * @return
	 */
	@Override
	public Long findByCompanyIdAndStatus(Long companyId,String status) {
		return dao.findByCompanyIdAndStatus(companyId,status);
	}
	/**
	 * 根据公司查询状态为空的项目数量
	 * @param companyId
	 * @return
	 */
	@Override
	public Long findByCompanyIdAndStatusIsNull(Long companyId) {
		return dao.findByCompanyIdAndStatusIsNull(companyId);
	}
	/**
	 * 删除项目
	 * @param projectId
	 * @param languageType
	 * @return
	 */
	public ResultModel delProject(Long projectId,String languageType) {
		// Only non-deleted projects are found, so deleting an already deleted id returns
		// PROJECT_NO_EXIST.
		Project project = dao.findByIdAndDelFlag(projectId,false);
		if(StringUtils.isEmpty(project)){
			return ResultModel.error(ResultStatus.PROJECT_NO_EXIST, languageType);
		}
		// Deletion is soft: the delete flag is set and the row is saved, so findByProjectIdNotFlag
		// can still load it.
		project.setDelFlag(true);
		save(project);

		/**
		 * 推送该项目成员，该项目被删除了！
		 */
		List<ProjectUser> projectUserList = projectUserService.findByProjectIdAndDelFlagFalse(projectId);
		// Each still-active membership is soft-deleted as well, and its member gets a push when a
		// token is present; this list is read after the project save.
		if(projectUserList.size()>0){
			for(ProjectUser projectUser:projectUserList){
				projectUser.setDelFlag(true);
				projectUserService.save(projectUser);
				/**push推送*/
				if ("0".equals("0")) {
					if (!StringUtils.isEmpty(projectUser.getUser()) && StringUtils.isNotBlank(projectUser.getUser().getPushToken())) {
						//中文推送
						xgPushService.pushTokenIosOrAndroidBelievers(projectUser.getUser().getPushToken(), Constants.TitleNotify.projectDel.getName(), project.getName()+ Constants.ContentNotify.delProject.getName(), null, Constants.IntentType.systemNotice.getType());
					}
				} else {
					//英文推送
					if (!StringUtils.isEmpty(projectUser.getUser()) && StringUtils.isNotBlank(projectUser.getUser().getPushToken())) {
						xgPushService.pushTokenForeign(projectUser.getUser().getPushToken(), Constants.TitleNotify.projectDel.getEnglishName(), project.getName() + Constants.ContentNotify.delProject.getEnglishName(), Constants.SHOWFLAG);
					}
				}
			}
		}
		return ResultModel.ok();
	}

	@Override
	public List<Project> findByIdIn(List<Long> ids) {
		List<Project> projects = new ArrayList<Project>();
		// Each row is an array whose first two entries are the id and the name; only those fields
		// are set on a new, unsaved Project.
		for (Object[] row : dao.findByIdIn(ids)) {
			Project project = new Project();
			// The id goes through toString, so any numeric type returned by the query becomes a
			// Long; a null entry would throw here.
			project.setId(Long.valueOf(row[0].toString()));
			project.setName(row[1].toString());
			projects.add(project);
		}
		return projects;
	}
}
