/*
 * Declares the contract for records linking a user to a project within a company. It covers saving
 * and deleting them, finding one by company, user and project, and listing them per company, user
 * or project. It also pages a user's projects with status and name filters, and makes changes to a
 * project's member list, its manager and a user's asterisk setting.
 */
package com.ym.tlifang.service.project;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.model.project.ProjectMemberAddDelModel;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.project.ProjectUser;
import com.ym.tlifang.user.User;
import java.util.List;

/**
 * The public methods of ProjectUserServiceImpl, as its Dubbo callers see them.
 */
public interface ProjectUserService {

    ProjectUser save(ProjectUser projectUser);

    /**
     * Takes the user both as a userId and as a User object, plus status, projectName and
     * languageType filters.
     */
    PageInfo<Project> findByUserIdAndCompanyId(Long userId, Long companyId,Integer pageNo, Integer pageSize, User user, String status, String projectName,String languageType);

    ProjectUser findByCompanyIdAndUserIdAndProjectId(Long companyId, Long userId, Long projectId);

    /**
     * Takes a languageType although it returns a bare ProjectUser, unlike the other lookups here.
     */
    ProjectUser findByUserIdAndProjectIdAndDelFlagFalse(Long userId, Long projectId,String languageType);

    /**
     * Takes the same user and project keys, but answers with a Boolean instead of the record.
     */
    Boolean findByUserIdAndProjectId(Long userId, Long projectId);

    /**
     * Takes a Project along with the ids and returns a Project, not a ProjectUser.
     */
    Project findByCompanyIdAndProjectId(Long companyId, Long projectId, Project project);

    List<ProjectUser> findListByCompanyIdAndProjectId(Long companyId, Long projectId);

    ResultModel<ProjectUser> updateAsteriskProject(User user, ProjectUser projectUser);

    ResultModel<Project> updateAddAndDelProjectMember(User user, ProjectMemberAddDelModel projectMemberAddDelModel, Project project,String languageType);

    void deleteProjectUser(ProjectUser projectUser);

    /**
     * Returns void, so this removal reports nothing back, unlike updateAddAndDelProjectMember.
     */
    void delUserS(Long delUserId,Project project,User user);

    ResultModel<ProjectUser> updateProjectManager(User user, ProjectUser projectUser);

    List<ProjectUser> findByCompanyIdAndDelFlagFalse(Long companyId);

    List<ProjectUser> findByUserIdAndCompanyIdAndDelFlagFalse(Long userId, Long companyId);

    List<ProjectUser> findByProjectIdAndDelFlagFalse(Long projectId);

    ProjectUser findFirstByProjectIdAndTypeNotAndDelFlagFalseOrderByTypeAsc(Long projectId, String type);
}
