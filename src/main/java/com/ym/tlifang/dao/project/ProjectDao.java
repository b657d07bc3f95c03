/*
 * Finds projects by id, owner, name and company, and counts them for department, user and company
 * statistics. Company projects and personal projects are told apart by whether companyId is null,
 * which is why many lookups come as a CompanyIdIsNull and a CompanyId pair. The counts are native
 * SQL joining tlf_project to tlf_company_user_relation on owner and company. Through that join, a
 * project is attributed to a department by its owner's membership there.
 */
package com.ym.tlifang.dao.project;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.project.Project;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ProjectDao extends BaseDao<Project>{

    /**
     * Takes the delete flag as a parameter, so callers can look up either live or soft-deleted
     * rows.
     */
    public Project findByIdAndDelFlag(Long id, Boolean del);

    /**
     * Matches only company projects; a project with a null companyId is not returned.
     */
    public Project findByIdAndCompanyIdIsNotNullAndDelFlagFalse(Long projectId);

    /**
     * Has no delFlag condition, so soft-deleted projects are found as well.
     */
    public Project findById(Long projectId);

    /**
     * Finds the owner's personal project of a given type, one with no company, using the
     * caller-supplied delete flag.
     */
    public Project findByOwnerIdAndTypeAndCompanyIdIsNullAndDelFlag(Long ownerId, String type, Boolean del);

    public Project findByOwnerIdAndTypeAndCompanyIdAndDelFlag(Long ownerId, String type, Long companyId, Boolean del);

    public Project findByOwnerIdAndCompanyIdAndIdAndDelFlagFalse(Long ownerId, Long companyId, Long id);

    public Project findByOwnerIdAndCompanyIdIsNullAndIdAndDelFlagFalse(Long ownerId, Long id);

    public Project findByCompanyIdAndNameAndDelFlagFalse(Long companyId,String projectName);

    public Project findByOwnerIdAndCompanyIdAndNameAndDelFlagFalse(Long uid, Long companyId,String projectName);

    public Project findByOwnerIdAndCompanyIdIsNullAndNameAndDelFlagFalse(Long uid,String projectName);

    public Project findByOwnerIdAndIdAndDelFlagFalse(Long ownerId,Long id);

    /**
     * The findList prefix is parsed like findBy, so this returns every live project the user owns
     * in the company.
     */
    public List<Project> findListByCompanyIdAndOwnerIdAndDelFlagFalse(Long companyId, Long uid);

    public List<Project> findListByCompanyIdIsNullAndOwnerIdAndDelFlagFalse(Long uid);

    public Project findByCompanyIdIsNullAndIdAndDelFlagFalse(Long projectId);

    public Project findByCompanyIdAndIdAndDelFlagFalse(Long companyId, Long projectId);

    public Project findByMongodbId(String s);

    public Project findByIdAndDelFlagFalse(Long projectId);

    public List<Project> findByCompanyIdAndDelFlagFalse(Long companyId);

    /**
     * DISTINCT counts each project once even when its owner has several relation rows in the
     * department. For example, two such rows would otherwise make one project count as 2.
     */
    @Query(value = "SELECT count(DISTINCT p.id) FROM tlf_project p INNER JOIN tlf_company_user_relation u ON p.owner_id = u.user_id " +
            "WHERE u.department_id = ?1 AND p.company_id = u.company_id AND p.del_flag = 0 AND u.del_flag = 0",nativeQuery = true)
    public Long findProjectNumByDepartmentId(Long departmentId);

    /**
     * Uses the same join and filters as the total count, narrowed to status 1; the next two
     * queries use status 0 and status 2.
     */
    @Query(value = "SELECT count(DISTINCT p.id) FROM tlf_project p INNER JOIN tlf_company_user_relation u ON p.owner_id = u.user_id " +
            "WHERE u.department_id = ?1 AND p.company_id = u.company_id AND p.status = 1 AND p.del_flag = 0 AND u.del_flag = 0",nativeQuery = true)
    public Long findCompeteNumByDepartmentId(Long departmentId);

    @Query(value = "SELECT count(DISTINCT p.id) FROM tlf_project p INNER JOIN tlf_company_user_relation u ON p.owner_id = u.user_id " +
            "WHERE u.department_id = ?1 AND p.company_id = u.company_id AND p.status = 0 AND p.del_flag = 0 AND u.del_flag = 0",nativeQuery = true)
    public Long findOngoingNumByDepartmentId(Long departmentId);

    @Query(value = "SELECT count(DISTINCT p.id) FROM tlf_project p INNER JOIN tlf_company_user_relation u ON p.owner_id = u.user_id " +
            "WHERE u.department_id = ?1 AND p.company_id = u.company_id AND p.status = 2 AND p.del_flag = 0 AND u.del_flag = 0",nativeQuery = true)
    public Long findStopNumByDepartmentId(Long departmentId);

    /**
     * Counts projects whose date_due lies before the given date, with no status condition. Rows
     * with a null date_due fail the comparison and are left out.
     */
    @Query(value = "SELECT count(DISTINCT p.id) FROM tlf_project p INNER JOIN tlf_company_user_relation u ON p.owner_id = u.user_id " +
            "WHERE u.department_id = ?1 AND p.company_id = u.company_id AND p.date_due < ?2 AND p.del_flag = 0 AND u.del_flag = 0",nativeQuery = true)
    public Long findOverdueNumByDepartmentId(Long departmentId, Date dateDue);

    /**
     * The per-user counts put the join condition in the WHERE clause and also require the relation
     * row to belong to the given user, so they count projects that user owns in the department.
     */
    @Query(value = "SELECT count(p.id) FROM tlf_project p INNER JOIN tlf_company_user_relation u "
            + "where p.company_id = u.company_id AND u.user_id = p.owner_id and u.department_id= ?1 AND u.user_id = ?2 And u.del_flag= 0 AND p.del_flag = 0",nativeQuery = true)
    public Long findProjectNumByDepartmentIdAndUserId(Long departmentId, Long userId);

    @Query(value = "SELECT count(p.id) FROM tlf_project p INNER JOIN tlf_company_user_relation u "
            + "where p.company_id = u.company_id AND u.user_id = p.owner_id AND p.status = 1 and u.department_id= ?1 AND u.user_id = ?2 And u.del_flag= 0 AND p.del_flag = 0",nativeQuery = true)
    public Long findCompeteNumByDepartmentIdAndUserId(Long departmentId, Long userId);

    @Query(value = "SELECT count(p.id) FROM tlf_project p INNER JOIN tlf_company_user_relation u "
            + "where p.company_id = u.company_id AND u.user_id = p.owner_id AND p.status = 0 and u.department_id= ?1 AND u.user_id = ?2 And u.del_flag= 0 AND p.del_flag = 0",nativeQuery = true)
    public Long findOngoingNumByDepartmentIdAndUserId(Long departmentId, Long userId);

    @Query(value = "SELECT count(p.id) FROM tlf_project p INNER JOIN tlf_company_user_relation u "
            + "where p.company_id = u.company_id AND u.user_id = p.owner_id AND p.status = 2 and u.department_id= ?1 AND u.user_id = ?2 And u.del_flag= 0 AND p.del_flag = 0",nativeQuery = true)
    public Long findStopNumByDepartmentIdAndUserId(Long departmentId, Long userId);

    /**
     * Unlike the department overdue count, this also requires status 0 and a non-null date_due
     * before the given date.
     */
    @Query(value = "SELECT count(p.id) FROM tlf_project p INNER JOIN tlf_company_user_relation u WHERE p.company_id = u.company_id AND u.user_id = p.owner_id " +
            "AND p. STATUS = 0 AND u.department_id = ?1 AND u.user_id = ?2 AND p.date_due < ?3 And p.date_due is NOT NULL AND u.del_flag = 0 AND p.del_flag = 0",nativeQuery=true)
    public Long findOverdueNumByDepartmentIdAndUserIdAndDateDue(Long departmentId, Long userId, Date currentDate);

    /**
     * Counts the live membership rows of one project in tlf_project_user, not projects.
     */
    @Query(value = "SELECT COUNT(p.id) FROM tlf_project_user p WHERE p.company_id = ?1 AND p.project_id = ?2 AND p.del_flag= 0",nativeQuery = true)
    public Long findMemberNumByCompanyIdAndProjectId(Long companyId, Long projectId);

    /**
     * Returns a count despite the findBy name: the live company projects with the given status
     * string. The next method counts them regardless of status.
     */
    @Query(value = "select count(p.id) from tlf_project p where p.company_id = ?1 and p.status = ?2 and p.del_flag = 0",nativeQuery = true)
    public Long findByCompanyIdAndStatus(Long companyId, String status);

    @Query(value = "select count(p.id) from tlf_project p where p.company_id = ?1 and p.del_flag = 0",nativeQuery = true)
    public Long findByCompanyIdAndStatusIsNull(Long companyId);

    /**
     * Each element is a two-item array, with the id at index 0 and the name at index 1, one per
     * live project among the given ids.
     */
    @Query("SELECT a.id,a.name FROM Project a "+
            "where a.id in (?1) and a.delFlag = 0" )
    List<Object[]> findByIdIn(List<Long> projectIds);

}
