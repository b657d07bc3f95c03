/*
 * Records activity entries and serves them back as paged lists. The save methods persist an entity
 * through the inherited dao. Most finders pick a dao query, optionally swap in English text, then
 * hand the entities to getDynamicList. That method turns each entity into a map and, based on its
 * parent type and originator type, calls other services to add the related project, task, notice,
 * approval template, manager, outside-attendance record or subtask. Those lookups run per row, so
 * one page can trigger many service calls. findByTaskId builds DynamicModel rows instead of maps.
 */
package com.ym.tlifang.service.system;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.approval.ApprovalTemplate;
import com.ym.tlifang.attendance.AttendanceOutside;
import com.ym.tlifang.dao.system.DynamicDao;
import com.ym.tlifang.model.sys.DynamicModel;
import com.ym.tlifang.proclamation.Proclamation;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.approval.ApprovalTemplateService;
import com.ym.tlifang.service.attendance.AttendanceOutsideService;
import com.ym.tlifang.service.file.FileFolderService;
import com.ym.tlifang.service.file.FileService;
import com.ym.tlifang.service.proclamation.ProclamationService;
import com.ym.tlifang.service.project.ProjectService;
import com.ym.tlifang.service.project.ProjectUserService;
import com.ym.tlifang.service.task.TaskService;
import com.ym.tlifang.service.task.subtask.SubtaskService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.system.DynamicEntity;
import com.ym.tlifang.task.Task;
import com.ym.tlifang.task.subtask.Subtask;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.JsonUtil;
import com.ym.tlifang.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Exposed both as a Spring bean and as a Dubbo service with a 100000 ms call timeout.
 */
@Component
@Service(interfaceClass = DynamicService.class, timeout = 100000, retries = -1)
public class DynamicServiceImpl extends AbstractBaseService<DynamicEntity, DynamicDao> implements DynamicService {
    Logger logger = LoggerFactory.getLogger(DynamicServiceImpl.class);

    /**
     * Used by getDynamicList to load the user named by a companyManager entry's originator id.
     */
    @Autowired
    UserService userService;
    @Autowired
    FileService fileService;
    @Autowired
    FileFolderService fileFolderService;
    /**
     * Used by getDynamicList to load the project of an entry whose parent type is project.
     */
    @Autowired
    ProjectService projectService;
    @Autowired
    ProjectUserService projectUserService;
    /**
     * Used by getDynamicList to load the task of a project entry whose originator type is task.
     */
    @Autowired
    TaskService taskService;
    /**
     * Used by getDynamicList to load the subtask of a task entry whose originator type is subtask.
     */
    @Autowired
    SubtaskService subtaskService;
    /**
     * Used by getDynamicList to load the notice of a company entry whose originator type is
     * notice.
     */
    @Autowired
    ProclamationService proclamationService;
    /**
     * Used by getDynamicList to load the approval template of a company entry whose originator
     * type is approval.
     */
    @Autowired
    ApprovalTemplateService approvalTemplateService;
    /**
     * Used by getDynamicList to load the outside-attendance record whose position supplies the
     * address.
     */
    @Autowired
    AttendanceOutsideService attendanceOutsideService;

    /**
     * Persists the given entity as built by the caller; the returned instance is the one the dao
     * saved, so callers should use it rather than the argument.
     */
    public DynamicEntity saveSendDynamic(DynamicEntity dynamicEntity) {
        //保存组织动态
        dynamicEntity = dao.save(dynamicEntity);
        return dynamicEntity;
    }
    @Override
    public DynamicEntity saveDynamic(Long userId, Constants.DynamicParentType parentType,
                                     Long parentTypeId, Constants.DynamicOriginatorType originatorType, Long originatorId,
                                     String content, Constants.DynamicActionType action, String contentEnglish) {
        // Each enum is reduced to its getType value, the same stored value that the finders and
        // getDynamicList compare against. An entry saved with parent type project is therefore
        // later matched by the project branch of getDynamicList.
        DynamicEntity dynamicEntity = new DynamicEntity(userId, parentType.getType(),
                parentTypeId, originatorType.getType(), originatorId, content, action.getType(), contentEnglish);
        //保存组织动态
        dynamicEntity = dao.save(dynamicEntity);
        return dynamicEntity;
    }

    /**
     * Same behaviour as saveSendDynamic: the caller's entity is saved unchanged and the saved
     * instance returned.
     */
    public DynamicEntity saveUserDynamic(DynamicEntity dynamicEntity) {
        //保存组织动态
        return dao.save(dynamicEntity);

    }

    /**
     * Returns one parent's non-deleted entries, newest first, with rows already in map form.
     */
    @Transactional(readOnly = true)
    public PageInfo findByParentTypeAndParentTypeId(Long userId, String parentType, Long parentTypeId, Integer pageNo, Integer pageSize, String languageType) {
        // Callers count pages from 1, but PageRequest counts from 0, hence pageNo - 1. A null
        // pageNo becomes 1 and a null pageSize becomes 10. Example: pageNo 3 and pageSize 20 give
        // PageRequest(2, 20), which holds rows 41 to 60.
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        Pageable pageable = new PageRequest(pageNo - 1, StringUtils.isEmpty(pageSize) ? 10 : pageSize);
        Page<DynamicEntity> page = null;

        // For US, only entries that have English content are queried, so the total and page count
        // cover just those entries. Any other language value queries every non-deleted entry.
        if (Constants.LanguageType.US.getName().equals(languageType)) {
            page = dao.findByParentTypeAndParentTypeIdAndContentEnglishNotNullAndDelFlagOrderByCreateDateDesc(parentType, parentTypeId, false, pageable);
        } else {
            page = dao.findByParentTypeAndParentTypeIdAndDelFlagOrderByCreateDateDesc(parentType, parentTypeId, false, pageable);
        }
        List<DynamicEntity> dynamicEntityList = page.getContent();
        // Content is overwritten with the English text before mapping, so the "content" key built
        // by getDynamicList carries English.
        if (Constants.LanguageType.US.getName().equals(languageType)) {
            for (DynamicEntity dynamicEntity : dynamicEntityList) {
                dynamicEntity.setContent(dynamicEntity.getContentEnglish());
            }
        }
        // Paging metadata comes from the Spring page. The rows are then replaced by the map form.
        PageInfo pageInfo = PageInfo.fromPage(page);
        pageInfo.setRows(getDynamicList(dynamicEntityList, userId));
        return pageInfo;
    }

    /**
     * Like findByParentTypeAndParentTypeId, but the originator type is also filtered with a LIKE
     * pattern that has % on both sides. The value therefore matches any stored type containing it;
     * for example "task" would also match "subtask". An empty string matches every type.
     */
    @Transactional(readOnly = true)
    public PageInfo findByParentTypeAndParentTypeIdAndOriginatorType(Long userId, String parentType, Long parentTypeId, String originatorType,
                                                                     Integer pageNo, Integer pageSize, String languageType) {
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        Pageable pageable = new PageRequest(pageNo - 1, StringUtils.isEmpty(pageSize) ? 10 : pageSize);
        Page<DynamicEntity> page = null;
        if (Constants.LanguageType.US.getName().equals(languageType)) {
            page = dao.findByParentTypeAndParentTypeIdAndOriginatorTypeLikeAndDelFlagAndContentEnglishNotNullOrderByCreateDateDesc(parentType, parentTypeId, "%" + originatorType + "%", false, pageable);
        } else {
            page = dao.findByParentTypeAndParentTypeIdAndOriginatorTypeLikeAndDelFlagOrderByCreateDateDesc(parentType, parentTypeId, "%" + originatorType + "%", false, pageable);
        }

        List<DynamicEntity> dynamicEntityList = page.getContent();
        if (Constants.LanguageType.US.getName().equals(languageType)) {
            for (DynamicEntity dynamicEntity : dynamicEntityList) {
                dynamicEntity.setContent(dynamicEntity.getContentEnglish());
            }
        }
        PageInfo pageInfo = PageInfo.fromPage(page);
        pageInfo.setRows(getDynamicList(dynamicEntityList, userId));
        return pageInfo;
    }

    /**
     * Lists the given user's non-deleted entries, newest first. There is no language handling and
     * no English swap here.
     */
    public PageInfo findByUserId(Long userId, Integer pageNo, Integer pageSize) {
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        Pageable pageable = new PageRequest(pageNo - 1, StringUtils.isEmpty(pageSize) ? 10 : pageSize);
        Page<DynamicEntity> page = dao.findByUserIdAndDelFlagFalseOrderByCreateDateDesc(userId, pageable);
        PageInfo pageInfo = PageInfo.fromPage(page);
        pageInfo.setRows(getDynamicList(page.getContent(), userId));
        return pageInfo;
    }

    @Transactional(readOnly = true)
    public PageInfo findByUserIdAndCompanyId(Long userId, Long companyId, Integer pageNo, Integer pageSize, String languageType) {
        // The offset is computed by hand as (pageNo - 1) * pageSize; for example, pageNo 3 and
        // pageSize 10 give offset 20. A null pageNo gives offset 0. pageSize has no default and is
        // unboxed here, so it must be non-null, and it must be non-zero for the page count below.
        Integer offset = StringUtils.isEmpty(pageNo) ? 0 : (pageNo * pageSize) - pageSize;
        List<DynamicEntity> entityList = null;
        int total = 0;

        if (Constants.LanguageType.US.getName().equals(languageType)) {
            entityList = dao.findByUserIdAndCompanyIdAllEnglish(userId, companyId,
                    offset, pageSize);
            // Each language branch pairs its list query with the matching count query, so total
            // agrees with the rows being paged.
            total = dao.findByUserIdAndCompanyIdAllCountEnglish(userId, companyId);
            for (DynamicEntity dynamicEntity : entityList) {
                dynamicEntity.setContent(dynamicEntity.getContentEnglish());
            }
        } else {
            entityList = dao.findByUserIdAndCompanyIdAll(userId, companyId, offset,
                    pageSize);
            total = dao.findByUserIdAndCompanyIdAllCount(userId, companyId);
        }
        PageInfo pageInfo = new PageInfo();
        // Ceiling division: a total of 25 with pageSize 10 gives (25 + 9) / 10 = 3 pages, and a
        // total of 0 gives 0 pages.
        pageInfo.setPages((total + pageSize - 1) / pageSize);
        // pageNo is stored exactly as passed, so a null stays null even though the offset treated
        // it as the first page.
        pageInfo.setPageNo(pageNo);
        pageInfo.setTotal(total);
        pageInfo.setRows(getDynamicList(entityList,userId));
        return pageInfo;
    }

    /**
     * Same flow as findByUserIdAndCompanyId, using the project-scoped list and count queries.
     */
    @Transactional(readOnly = true)
    public PageInfo findByUserIdAndCompanyIdAndProject(Long userId, Long companyId, Integer pageNo, Integer pageSize, String languageType) {
        Integer offset = StringUtils.isEmpty(pageNo) ? 0 : (pageNo * pageSize) - pageSize;

        List<DynamicEntity> entityList = null;
        int total = 0;

        if (Constants.LanguageType.US.getName().equals(languageType)) {
            entityList = dao.findByUserIdAndCompanyIdAndProjectEnglish(userId, companyId,
                    offset, pageSize);
            total = dao.findByUserIdAndCompanyIdAndProjectCountEnglish(userId, companyId);
            for (DynamicEntity dynamicEntity : entityList) {
                dynamicEntity.setContent(dynamicEntity.getContentEnglish());
            }
        } else {
            entityList = dao.findByUserIdAndCompanyIdAndProject(userId, companyId,
                    offset, pageSize);
            total = dao.findByUserIdAndCompanyIdAndProjectCount(userId, companyId);
        }
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPages((total + pageSize - 1) / pageSize);
        pageInfo.setPageNo(pageNo);
        pageInfo.setTotal(total);
        pageInfo.setRows(getDynamicList(entityList,userId));
        return pageInfo;
    }

    /**
     * @Description:获取动态信息集合
     */
    private List<Map<String, Object>> getDynamicList(List<DynamicEntity> dynamicEntities, Long userId) {
        // Every entity gets the base keys and a "creator" map from its user, so getUser must not
        // be null. Extra keys are added only for the parent and originator type combinations
        // checked below.
        List<Map<String, Object>> mapList = new ArrayList<>();
        for (DynamicEntity dynamicEntity : dynamicEntities) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", dynamicEntity.getId());
            map.put("action", dynamicEntity.getAction());
            map.put("originator_type", dynamicEntity.getOriginatorType());
            map.put("content", dynamicEntity.getContent());
            map.put("create_time", dynamicEntity.getCreateDate());
            Map<String, Object> creatorMap = new HashMap<>();
            User user = dynamicEntity.getUser();
            creatorMap.put("name", user.getName());
            creatorMap.put("mobile", user.getMobile());
            creatorMap.put("email", user.getEmail());
            creatorMap.put("id", user.getId());
            map.put("creator", creatorMap);
            // Entries without a parent type keep only the base keys.
            if(dynamicEntity.getParentType()!=null) {
                //添加项目的动态信息
                if (Constants.DynamicParentType.project.getType().equals(dynamicEntity.getParentType())) {
                    Project project = projectService.findByProjectIdNotFlag(dynamicEntity.getParentTypeId());
                    Map<String, Object> projectMap = new HashMap<>();
                    projectMap.put("id", project.getId());
                    projectMap.put("name", project.getName());
                    projectMap.put("company_id", project.getCompanyId());
                    map.put("project", projectMap);
                    // The project_member map is built from the entry's own user, not from
                    // originatorId.
                    if (Constants.DynamicOriginatorType.projectMember.getType().equals(dynamicEntity.getOriginatorType())
                            || Constants.DynamicOriginatorType.projectMember.getType().equals(dynamicEntity.getOriginatorType())) {
                        User projectMember = dynamicEntity.getUser();
                        Map<String, Object> projectMemberMap = new HashMap<>();
                        projectMemberMap.put("id", projectMember.getId());
                        projectMemberMap.put("name", projectMember.getName());
                        map.put("project_member", projectMemberMap);
                    }
                    if (Constants.DynamicOriginatorType.task.getType().equals(dynamicEntity.getOriginatorType())) {
                        Task task = taskService.findByTaskId(dynamicEntity.getOriginatorId());
                        // StringUtils.isEmpty acts as the null check on the task here. A missing
                        // task simply leaves ori_task out of the map.
                        if (!StringUtils.isEmpty(task)) {

                            Map<String, Object> taskMap = new HashMap<>();
                            taskMap.put("id", task.getId());
                            // unescapeJava turns Java escape sequences in the title, such as
                            // backslash-n, back into the characters they stand for.
                            taskMap.put("name", StringEscapeUtils.unescapeJava(task.getTitle()));
                            taskMap.put("companyId", task.getCompanyId());
                            map.put("ori_task", taskMap);

                        }
                    }
                }
                //添加公告、审批、考勤等的动态信息
                if (Constants.DynamicParentType.company.getType().equals(dynamicEntity.getParentType())) {
                    // For company entries, the originator type decides which of the four lookups
                    // below runs.
                    if (Constants.DynamicOriginatorType.notice.getType().equals(dynamicEntity.getOriginatorType())) {
                        Proclamation proclamation = proclamationService.findById(dynamicEntity.getOriginatorId());
                        Map<String, Object> proclamationMap = new HashMap<>();
                        proclamationMap.put("id", proclamation.getId());
                        proclamationMap.put("name", proclamation.getName());
                        proclamationMap.put("companyId", proclamation.getCompanyId());
                        map.put("proclamation", proclamationMap);
                    }

                    if (Constants.DynamicOriginatorType.approval.getType().equals(dynamicEntity.getOriginatorType())) {
                        ApprovalTemplate approvalTemplate = approvalTemplateService.findByIdNotDelFlag(dynamicEntity.getOriginatorId());

                        Map<String, Object> approvalTemplateMap = new HashMap<>();
                        approvalTemplateMap.put("id", approvalTemplate.getId());
                        approvalTemplateMap.put("name", approvalTemplate.getName());
                        approvalTemplateMap.put("companyId", approvalTemplate.getCompanyId());
                        map.put("approval_template", approvalTemplateMap);
                    }
                    //公司管理员内容
                    if (Constants.DynamicOriginatorType.companyManager.getType().equals(dynamicEntity.getOriginatorType())) {
                        User companyManager = userService.findById(dynamicEntity.getOriginatorId());
                        Map<String, Object> companyManagerMap = new HashMap<>();
                        companyManagerMap.put("id", companyManager.getId());
                        companyManagerMap.put("name", companyManager.getName());
                        map.put("company_manager", companyManagerMap);
                    }
                    if (Constants.DynamicOriginatorType.attendanceOutside.getType().equals(dynamicEntity.getOriginatorType())) {
                        AttendanceOutside attendanceOutside = attendanceOutsideService.findById(dynamicEntity.getOriginatorId());
                        try {
                            Map<String, Object> attendanceOutsideMap = new HashMap<>();
                            attendanceOutsideMap.put("id", attendanceOutside.getId());
                            // The position is a JSON string parsed into a map, and only its
                            // "address" value is kept. If parsing fails, the stack trace is
                            // printed and attendance_outside is left out of this entry. The
                            // remaining entries are still mapped.
                            Map<String, Object> mapPosition = JsonUtil.jackson.readValue(attendanceOutside.getPosition(), Map.class);
                            attendanceOutsideMap.put("address", mapPosition.get("address"));
                            map.put("attendance_outside", attendanceOutsideMap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //添加子任务的动态信息
               if (Constants.DynamicParentType.task.getType().equals(dynamicEntity.getParentType())
                        && Constants.DynamicOriginatorType.subtask.getType().equals(dynamicEntity.getOriginatorType())) {
                    // Task-parented entries get extra data only when the originator is a subtask.
                    // A missing subtask leaves subtaskInfo out.
                    Subtask subtask = subtaskService.findBySubtask(dynamicEntity.getOriginatorId());
                    if (!StringUtils.isEmpty(subtask)) {
                        // The capacity of 2 matches the two keys put into the map.
                        Map<String, Object> subtaskMap = new HashMap<>(2);
                        subtaskMap.put("id", subtask.getId());
                        subtaskMap.put("name", subtask.getTitle());
                        map.put("subtaskInfo", subtaskMap);
                    }
                }
            }
            // Maps are added in input order, so rows keep the query's ordering.
            mapList.add(map);
        }
        return mapList;
    }



    /**
     * Pages through a task's entries with the same 1-based paging defaults as the other finders.
     * The dao query receives taskId in two parameter positions. Each row becomes a DynamicModel
     * rather than a map.
     */
    public PageInfo<DynamicModel> findByTaskId(Long taskId, Integer pageNo, Integer pageSize, String languageType) {
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        Pageable pageable = new PageRequest(pageNo - 1, StringUtils.isEmpty(pageSize) ? 10 : pageSize);
        PageInfo<DynamicEntity> dynamicEntityPage = PageInfo.fromPage(Constants.LanguageType.US.getName().equals(languageType) ? dao.findTaskDynamicEnglish(taskId, taskId, pageable) : dao.findTaskDynamic(taskId, taskId, pageable));
        PageInfo<DynamicModel> dynamicModelPageInfo = new PageInfo<>();
        List<DynamicEntity> dynamicEntityList = dynamicEntityPage.getRows();
        List<DynamicModel> dynamicModels = new ArrayList<>();
        for (DynamicEntity dynamicEntity : dynamicEntityList) {
            User user = dynamicEntity.getUser();
            // The English or default content is chosen here at construction, not by overwriting
            // the entity. The remark written by saveTaskDynamic is carried along.
            DynamicModel dynamicModel = new DynamicModel(user.getName(), Constants.LanguageType.US.getName().equals(languageType) ? dynamicEntity.getContentEnglish() : dynamicEntity.getContent(),dynamicEntity.getRemark(), user.getAvatar(), user.getMobile(), user.getEmail(), dynamicEntity.getCreateDate());
            dynamicModels.add(dynamicModel);
        }
        // Paging metadata is copied from the entity page, so the model page reports the same page,
        // count and total.
        dynamicModelPageInfo.setPageNo(dynamicEntityPage.getPageNo());
        dynamicModelPageInfo.setPages(dynamicEntityPage.getPages());
        dynamicModelPageInfo.setTotal(dynamicEntityPage.getTotal());
        dynamicModelPageInfo.setRows(dynamicModels);
        return dynamicModelPageInfo;
    }

    /**
     * Same as saveDynamic, but also sets the remark that findByTaskId later returns in each
     * DynamicModel.
     */
    public DynamicEntity saveTaskDynamic(Long userId, Constants.DynamicParentType parentType, Long parentTypeId, Constants.DynamicOriginatorType originatorType, Long originatorId, String content, Constants.DynamicActionType action, String remark, String contentEnglish) {
        DynamicEntity dynamicEntity = new DynamicEntity(userId, parentType.getType(), parentTypeId, originatorType.getType(), originatorId, content, action.getType(), contentEnglish);
        dynamicEntity.setRemark(remark);
        //保存组织动态
        dynamicEntity = dao.save(dynamicEntity);
        return dynamicEntity;
    }
}
