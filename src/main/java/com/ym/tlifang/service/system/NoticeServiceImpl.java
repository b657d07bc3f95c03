/*
 * Creates, pushes and lists per-user notices that point at a company, project, task, approval,
 * proclamation, agenda, work report or meeting through ids kept in their JSON content.
 * saveSendNotice serializes the content map into a new Notice, looks up the owning company for its
 * parent type, saves the notice and publishes it with the recipient id on the Redis channel
 * "tlf_notice". getNotice pages a user's notices by read state and language, then enriches each
 * row: companies, projects, tasks and work reports are loaded in one batch per kind, and the
 * remaining linked records one call per notice. The other methods mark notices as looked,
 * soft-delete them by originator and count unread ones.
 */
package com.ym.tlifang.service.system;

import static com.ym.tlifang.util.JsonUtil.jackson;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants.LanguageType;
import com.ym.tlifang.Constants.NoticeParentType;
import com.ym.tlifang.Constants.NoticeType;
import com.ym.tlifang.Constants.Originator;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.agenda.Agenda;
import com.ym.tlifang.approval.ApprovalUserApply;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.dao.system.NoticeDao;
import com.ym.tlifang.meeting.MeetingEntity;
import com.ym.tlifang.netty.MsgBody;
import com.ym.tlifang.proclamation.Proclamation;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.agenda.AgendaService;
import com.ym.tlifang.service.approval.ApprovalUserApplyService;
import com.ym.tlifang.service.company.CompanyService;
import com.ym.tlifang.service.meeting.MeetingService;
import com.ym.tlifang.service.proclamation.ProclamationService;
import com.ym.tlifang.service.project.ProjectService;
import com.ym.tlifang.service.task.TaskService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.service.workreport.WorkReportService;
import com.ym.tlifang.system.Notice;
import com.ym.tlifang.task.Task;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.StringUtils;
import com.ym.tlifang.workreport.WorkReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Exposed as a Dubbo service with a 100000 ms call timeout and also registered as a Spring
 * component.
 */
@Component
@Service(interfaceClass = NoticeService.class, timeout = 100000, retries = -1)
public class NoticeServiceImpl extends AbstractBaseService<Notice,NoticeDao> implements NoticeService {

	Logger logger = LoggerFactory.getLogger(NoticeServiceImpl.class);
			
	/**
	 * Used only to publish newly saved notices to Redis subscribers.
	 */
	@Autowired
	private StringRedisTemplate stringRedisTemplate;
	
	@Autowired
	private ProjectService projectService;
	
	@Autowired
	private WorkReportService workReportService;

	@Autowired
	private CompanyService companyService;
	
	@Autowired
	private MeetingService meetingService;
	
	@Autowired
	private AgendaService agendaService;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private TaskService taskService;
	
	@Autowired
	private ProclamationService proclamationService;
	
	@Autowired
	private ApprovalUserApplyService approvalUserApplyService;

	/**
	 * The content map must hold the id key that matches the parent type, such as "taskId" for task
	 * notices. Its value must already be a Long, because each branch casts it directly. A parent
	 * type with no branch leaves company null.
	 */
	@Override
	public Notice saveSendNotice(Long userId, NoticeParentType noticeParentType,NoticeType subType, Originator originator,Long originatorId, Map content, String important) {
		Notice notice = null;
		Company company = null;
		try {
			notice = new Notice(userId, noticeParentType.getType(),subType.getType(),originator.getType(),originatorId,jackson.writeValueAsString(content), important);
			if(notice.getParentTypeId().equals(NoticeParentType.project.getType())){
				Project project = this.projectService.findByProjectId((Long)content.get("projectId"));
				company = this.companyService.findById(project.getCompanyId());
			}else if(notice.getParentTypeId().equals(NoticeParentType.task.getType())){
				Task task = this.taskService.findByTaskId((Long)content.get("taskId"));
				company = this.companyService.findById(task.getCompanyId());
			}else if(notice.getParentTypeId().equals(NoticeParentType.approval.getType())){
				ApprovalUserApply approvalUserApply = this.approvalUserApplyService.findByApplyId((Long)content.get("approvalUserApplyId"));
				company = this.companyService.findById(approvalUserApply.getApprovalTemplate().getCompanyId());
			}else if(notice.getParentTypeId().equals(NoticeParentType.proclamation.getType())){
				Proclamation proclamation = this.proclamationService.findByIdAndDelFlagFalse((Long)content.get("proclamationId"));
				company = this.companyService.findById(proclamation.getCompanyId());
			}else if(notice.getParentTypeId().equals(NoticeParentType.company.getType()) || notice.getParentTypeId().equals(NoticeParentType.attendance.getType())){
				company = this.companyService.findById((Long)content.get("companyId"));
			}else if(notice.getParentTypeId().equals(NoticeParentType.agenda.getType())){
				Agenda agenda = this.agendaService.findById((Long)content.get("agendaId"));
				company = this.companyService.findById(agenda.getCompanyId());
			}else if(notice.getParentTypeId().equals(NoticeParentType.workReport.getType())){
				WorkReport workReport = this.workReportService.findByIdAndDelFlagFalse((Long)content.get("workReportId"));
				company = this.companyService.findById(workReport.getCompanyId());
			}else if(notice.getParentTypeId().equals(NoticeParentType.meeting.getType())){
				MeetingEntity meetingEntity = this.meetingService.findByMeetingId((Long)content.get("meetingId"));
				company = this.companyService.findById(meetingEntity.getCompanyId());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The notice is saved before companyTwo is attached, and the same object is then put in
		// the push message and returned.
		dao.save(notice);
		// Only id, name and logo are copied into a fresh Company, so the pushed JSON carries just
		// those fields. If no company was resolved, an empty Company is still attached.
		Company companyTwo = new Company();
		if(company != null){
		    companyTwo.setId(company.getId());
		    companyTwo.setName(company.getName());
		    companyTwo.setLogo(company.getLogo());
		}
		notice.setCompanyTwo(companyTwo);
		// The message names the recipient userId next to the notice, so the listener on the
		// channel knows whom to push it to.
		MsgBody msgBody = new MsgBody();
		msgBody.setUserId(userId);
		msgBody.setData(notice);
		try {
			String json = jackson.writeValueAsString(msgBody);
			// publish to the redis channel that pushes notices to clients
			stringRedisTemplate.convertAndSend("tlf_notice",json);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage(),e);
		}
		return notice;
	}
	
	/**
	 * pageNo is 1-based and defaults to 1, while PageRequest is 0-based. For example, a null
	 * pageNo and null pageSize give page index 0 with 10 rows.
	 */
	public PageInfo<Notice> getNotice(Long userId, Integer pageNo, Integer pageSize, String type,String languageType) throws Exception {
		pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
		Pageable pageable = new PageRequest(pageNo-1, StringUtils.isEmpty(pageSize) ? 10 : pageSize);
		Page<Notice> noticePage = null;
		// for English, only notices whose content carries an msgEn field
		String msg = "%";
		// The default "%" matches any content. For US the query keeps only notices whose JSON
		// contains the text msgEn.
		if(LanguageType.US.getName().equals(languageType)) {
			msg = "%msgEn%";
		}
		// A null or empty type is treated as "0". Any value other than "0", "1" or "2" matches no
		// branch and leaves noticePage null.
		if(StringUtils.isEmpty(type)) {
			type = "0";
		}
		// type: 0 = all, 1 = unread, 2 = read
		if("0".equals(type)) {
			noticePage = dao.findByUserIdAndContentLikeAndDelFlagFalseOrderByCreateDateDesc(userId,msg,pageable);
		} else if("1".equals(type)) {
			noticePage = dao.findByUserIdAndLookedAndContentLikeAndDelFlagFalseOrderByCreateDateDesc(userId,false,msg,pageable);
		} else if("2".equals(type)) {
			noticePage = dao.findByUserIdAndLookedAndContentLikeAndDelFlagFalseOrderByCreateDateDesc(userId,true,msg,pageable);
		}
		PageInfo pageInfo = PageInfo.fromPage(noticePage);
		List<Notice> pageInfoRows = pageInfo.getRows();
		// The first pass only collects ids, so companies, projects, tasks and work reports are
		// each fetched with a single IN query instead of one query per notice.
		List<Long> companyIds = new ArrayList<>();
		Map<Long,Company> companyMap = new HashMap<>();
		List<Long> projectIds = new ArrayList<>();
		Map<Long,Project> projectMap = new HashMap<>();
		List<Long> taskIds = new ArrayList<>();
		Map<Long,Task> taskMap = new HashMap<>();
		List<Long> reportIds = new ArrayList<>();
		Map<Long,WorkReport> reportMap = new HashMap<>();
		for(Notice notice:pageInfoRows){
			Map<String, Object> contentMap = jackson.readValue(notice.getContent(),Map.class);
			if(notice.getParentTypeId().equals(NoticeParentType.company.getType()) || notice.getParentTypeId().equals(NoticeParentType.attendance.getType())){
				// Ids go through toString and Long.valueOf because Jackson reads a JSON number
				// into Integer or Long depending on its size. A direct cast would fail for small
				// ids.
				companyIds.add(Long.valueOf(contentMap.get("companyId").toString()));
			}else if(notice.getParentTypeId().equals(NoticeParentType.project.getType())){
				projectIds.add(Long.valueOf(contentMap.get("projectId").toString()));
			}else if(notice.getParentTypeId().equals(NoticeParentType.task.getType())){
				taskIds.add(Long.valueOf(contentMap.get("taskId").toString()));
			}else if(notice.getParentTypeId().equals(NoticeParentType.workReport.getType())){
				reportIds.add(Long.valueOf(contentMap.get("workReportId").toString()));
			}
		}
		// Each batch query runs only when ids were collected, so an empty page makes none of these
		// calls.
		if(companyIds.size() > 0){
			List<Company> companyList = this.companyService.findByIdIn(companyIds);
			for(Company company :companyList){
				companyMap.put(company.getId(), company);
			}
		}
		if(projectIds.size() > 0){
			List<Project> projectList = this.projectService.findByIdIn(projectIds);
			for(Project project :projectList){
				projectMap.put(project.getId(), project);
			}
		}
		// Only tasks that are not deleted are returned. A deleted task is therefore missing from
		// taskMap, which is why the second pass checks for null.
		if(taskIds.size() > 0){
			List<Task> tasks = this.taskService.findByIdInAAndDelFlagFalse(taskIds);
			for(Task task :tasks){
				taskMap.put(task.getId(), task);
			}
		}
		if(reportIds.size() > 0){
			List<WorkReport> workReports = this.workReportService.findByIdInAndDelFlagFalse(reportIds);
			for(WorkReport workReport :workReports){
				reportMap.put(workReport.getId(), workReport);
			}
		}
		// The second pass parses the content again and attaches it as contentMap, so callers get
		// the parsed fields with every notice.
		for(Notice notice:pageInfoRows){
			Map<String, Object> contentMap = jackson.readValue(notice.getContent(),Map.class);
			notice.setContentMap(contentMap);
			if(notice.getParentTypeId().equals(NoticeParentType.project.getType())){
				Project project = projectMap.get(Long.valueOf(contentMap.get("projectId").toString()));
				notice.setProject(project);
			}else if(notice.getParentTypeId().equals(NoticeParentType.task.getType())){
				Task task = taskMap.get(Long.valueOf(contentMap.get("taskId").toString()));
				if(task != null){
					// Only id and title are copied into the task that is returned. The project
					// comes from the full task, so a task notice reports its project even though
					// the notice content has no projectId.
					Task taskTwo = new Task();
					taskTwo.setId(task.getId());
					taskTwo.setTitle(task.getTitle());
					Project project = task.getProject();
					notice.setTask(taskTwo);
					notice.setProject(project);
				}
			}else if(notice.getParentTypeId().equals(NoticeParentType.approval.getType())){		
				ApprovalUserApply approvalUserApply = this.approvalUserApplyService.findByApplyId(Long.valueOf(contentMap.get("approvalUserApplyId").toString()));
				notice.setApprovalUserApply(approvalUserApply);
			}else if(notice.getParentTypeId().equals(NoticeParentType.proclamation.getType())){		
				Proclamation proclamation = this.proclamationService.findByIdAndDelFlagFalse(Long.valueOf(contentMap.get("proclamationId").toString()));
				notice.setProclamation(proclamation);
			}else if(notice.getParentTypeId().equals(NoticeParentType.company.getType()) || notice.getParentTypeId().equals(NoticeParentType.attendance.getType())){
				Company company = companyMap.get(Long.valueOf(contentMap.get("companyId").toString()));
				notice.setCompany(company);
			}else if(notice.getParentTypeId().equals(NoticeParentType.agenda.getType())){
				Agenda agenda = this.agendaService.findById(Long.valueOf(contentMap.get("agendaId").toString()));
				notice.setAgenda(agenda);
			}else if(notice.getParentTypeId().equals(NoticeParentType.workReport.getType())){
				WorkReport workReport = reportMap.get(Long.valueOf(contentMap.get("workReportId").toString()));
				notice.setWorkReport(workReport);
			}else if(notice.getParentTypeId().equals(NoticeParentType.meeting.getType())){
				MeetingEntity meetingEntity = this.meetingService.findByMeetingId(Long.valueOf(contentMap.get("meetingId").toString()));
				notice.setMeetingEntity(meetingEntity);
			}
			// For notices raised by a member, the originator is looked up and reduced to id and
			// name before being attached.
			if(notice.getOriginatorType().equals(Originator.member.getType())){
				User user = this.userService.findById(notice.getOriginatorId());
				User userTwo = new User();
				userTwo.setName(user.getName());
				userTwo.setId(user.getId());
				notice.setUser(userTwo);
			}
			// setRows receives the same list on every pass. The notices were changed in place, so
			// the returned page holds the enriched rows.
			pageInfo = pageInfo.setRows(pageInfoRows);
		}
		companyMap = null;
		projectMap = null;
		reportMap = null;
		taskMap = null;
		return pageInfo;
	}

	/**
	 * Marks one notice as looked by id and does not check which user owns it.
	 */
	public void updateNotice(Long id) {
		dao.updateLooked(id);
	}

	/**
	 * Loads the user's unread, non-deleted notices and issues one updateLooked call for each, so
	 * the number of updates grows with the unread count.
	 */
	public void updateAll(Long userId) {
		List<Notice> noticeList = dao.findByUserIdAndLookedFalseAndDelFlagFalse(userId);
		for(Notice notice:noticeList){
			dao.updateLooked(notice.getId());
		}
	}
	@Override
	public List<Notice> findByOriginatorTypeAndOriginatorId(String originatorType, Long originatorId) {
		List<Notice> noticeList = dao.findByOriginatorTypeAndOriginatorId(originatorType, originatorId);
		for(Notice notice: noticeList){
			notice.setDelFlag(true);
			super.save(notice);
		}
		return noticeList;
	}

	/**
	 * Counts unread, non-deleted notices with no content filter, so it can exceed the unread total
	 * that getNotice shows for US users.
	 */
	public Integer countNotice(Long userId) {
		return dao.countByUserIdAndLookedFalseAndDelFlagFalse(userId);
	}

}
