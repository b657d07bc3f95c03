/*
 * Declares the project contract: lookups by id, owner, type, company, name or stored mongodbId,
 * and default project and panel creation for a user in a company. It includes list and info views
 * built for a User, and the create, update, updateHandProject, logo and colour, status and delete
 * operations. A block of Long-returning queries gives project figures per department, optionally
 * narrowed to a user, and per company by status. Most views and changes take a languageType string
 * and answer with a ResultModel or a list.
 */
package com.ym.tlifang.service.project;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.model.project.ProjectColorAvatarModel;
import com.ym.tlifang.model.project.ProjectMemberAddDelModel;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.project.ProjectUser;
import com.ym.tlifang.user.User;
import java.util.Date;
import java.util.List;

/**
 * The public methods of ProjectServiceImpl, as its Dubbo callers see them.
 */
public interface ProjectService {

    Project findByProjectId(Long projectId);

    /**
     * Returns a boxed Boolean although it takes only a project id.
     */
    Boolean findByProjectIdAndCompanyId(Long projectId);

    Project findByProjectIdNotFlag(Long projectId);

    Project save(Project project);

    void saveDefaultProjectAndDefaultPanel(Long userId, Long companyId,String languageType);

    Project findByOwnerIdAndType(Long ownerId, String type);

    Project findByOwnerIdAndTypeAndCompanyId(Long ownerId, String type, Long companyId);

    Project findByOwnerIdAndCompanyIdAndId(Long ownerId,Long companyId,Long projectId);

    Project findByCompanyIdAndName(Long companyId, String name);

    Project findByOwnerIdAndCompanyIdAndName(Long ownerId, Long companyId, String name);

    Project findByOwnerIdAndId(Long ownerId, Long id);

    List<Project> findListByCompanyIdAndOwnerId(Long companyId, Long ownerId);

    Project findByCompanyIdAndProjectId(Long companyId,Long projectId);

    /**
     * Takes a list of projects rather than an id, with the same parameters as projectList in a
     * different order (projects before user). The two lists are easy to confuse at a call site.
     */
    List<Project> findByIdAndDelFlagFalse(List<Project> projects, User user,Long companyId,String languageType);

    List<Project> projectList(User user, List<Project> projects,Long companyId,String languageType);

    ResultModel<Project> projectInfo(User user, Project project,Long companyId,String languageType);

    ResultModel<Project> createProject(Project project, User user,String languageType);

    ResultModel<Project> updateProject(User user, Project storedProject, Project project,String languageType);

    ResultModel<Project> updateHandProject(User user, ProjectUser projectOwnerUser, Project project,Long userId,String languageType);

    /**
     * The only ResultModel-returning method here without a languageType parameter.
     */
    ResultModel<Project> updateLogoAndColorProject(User user, ProjectColorAvatarModel projectColorAvatarModel, Project project);

    ResultModel<Project> updateProjectStatus(User user, Project project, ProjectMemberAddDelModel projectMemberAddDelModel,String languageType);

    Project findByMongodbId(String mongodbId);

    List<Project> findByCompanyIdAndDelFlagFalse(Long companyId);

    /**
     * The department queries from here on all return Long and take a departmentId; the AndUserId
     * variants add a user id.
     */
    Long findProjectNumByDepartmentId(Long departmentId);

    Long findCompeteNumByDepartmentId(Long departmentId);

    Long findOngoingNumByDepartmentId(Long departmentId);

    Long findStopNumByDepartmentId(Long departmentId);

    /**
     * The caller supplies the Date to compare against, so the result depends on the value passed
     * in.
     */
    Long findOverdueNumByDepartmentId(Long departmentId,Date nowDate);

    Long findProjectNumByDepartmentIdAndUserId(Long departmentId,Long userId);

    Long findCompeteNumByDepartmentIdAndUserId(Long departmentId,Long userId);

    Long findOngoingNumByDepartmentIdAndUserId(Long departmentId,Long userId);

    Long findStopNumByDepartmentIdAndUserId(Long departmentId,Long userId);

    /**
     * Takes a Date in the same position as the overdue query above.
     */
    Long findOverdueNumByDepartmentIdAndUserIdAndDateDue(Long departmentId,Long userId,Date dateDue);

    Long findMemberNumByCompanyIdAndProjectId(Long companyId, Long projectId);

    /**
     * Takes a status String; the next query takes no status at all.
     */
    Long findByCompanyIdAndStatus(Long companyId,String status);

    Long findByCompanyIdAndStatusIsNull(Long companyId);

    ResultModel delProject(Long projectId,String languageType);

    List<Project> findByIdIn(List<Long> ids);
}
