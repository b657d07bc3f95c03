/*
 * Queries project membership rows, mostly for one user within a company or, when companyId is
 * null, among personal projects. The paged JPQL queries filter on the linked project's status and
 * name through the project association. They all sort by membership status descending, then newest
 * membership first. Most company queries have a companyId-is-null twin that takes one parameter
 * fewer.
 */
package com.ym.tlifang.dao.project;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.project.ProjectUser;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ProjectUserDao extends BaseDao<ProjectUser>{

    @Query("select bean from ProjectUser bean where bean .userId = ?1 and bean.companyId = ?2  and bean.project.status = ?3 and bean.delFlag = false "
        + "order by bean.status desc, bean.createDate desc")
    Page<ProjectUser> findByUserIdAndCompanyIdAndStatusAndDelFlagFalse(Long userId, Long currentCompany, String status, Pageable pageable);

    /**
     * The project name is used as a LIKE pattern exactly as given, so callers must supply any
     * wildcards such as % themselves.
     */
    @Query("select bean from ProjectUser bean where bean .userId = ?1 and bean.companyId = ?2  and bean.project.status = ?3 and bean.project.name like ?4 and bean.delFlag = false "
            + "order by bean.status desc, bean.createDate desc")
    Page<ProjectUser> findByUserIdAndCompanyIdAndStatusAndProjectNameLikeAndDelFlagFalse(Long userId, Long currentCompany, String status, String projectName, Pageable pageable);
    @Query("select bean from ProjectUser bean where bean .userId = ?1 and bean.companyId = ?2   and bean.delFlag = false "
            + "order by bean.status desc, bean.createDate desc")
    Page<ProjectUser> findByUserIdAndCompanyIdAndDelFlagFalse(Long userId, Long currentCompany,Pageable pageable);

    @Query("select bean from ProjectUser bean where bean .userId = ?1 and bean.companyId = ?2   and bean.project.name like ?3 and bean.delFlag = false "
            + "order by bean.status desc, bean.createDate desc")
    Page<ProjectUser> findByUserIdAndCompanyIdAndProjectNameLikeAndDelFlagFalse(Long userId, Long currentCompany, String projectName,Pageable pageable);



    @Query("select bean from ProjectUser bean where bean .userId = ?1 and bean.companyId is null  and bean.project.status = ?2 and bean.delFlag = false "
            + "order by bean.status desc, bean.createDate desc ")
    Page<ProjectUser> findByUserIdAndCompanyIdIsNullAndStatusAndDelFlagFalse(Long userId, String status,Pageable pageable);

    @Query("select bean from ProjectUser bean where bean .userId = ?1 and bean.companyId is null  and bean.project.status = ?2 and bean.project.name like ?3 and bean.delFlag = false "
            + "order by bean.status desc, bean.createDate desc ")
    Page<ProjectUser> findByUserIdAndCompanyIdIsNullAndStatusAndProjectNameLikeAndDelFlagFalse(Long userId, String status,String projectName,Pageable pageable);

    /**
     * Is not paged and is fixed to project status 0 rather than taking a status parameter; the
     * company version below does the same.
     */
    @Query("select bean from ProjectUser bean where bean .userId = ?1 and bean.companyId is null  and bean.project.status = 0 and bean.delFlag = false "
            + "order by bean.status desc, bean.createDate desc")
    List<ProjectUser> findByUserIdAndCompanyIdIsNull(Long userId);

    @Query("select bean from ProjectUser bean where bean .userId = ?1 and bean.companyId = ?2  and bean.project.status = 0 and bean.delFlag = false "
            + "order by bean.status desc, bean.createDate desc")
    List<ProjectUser> findByUserIdAndCompanyId(Long userId, Long companyId);

    @Query("select bean from ProjectUser bean where bean .userId = ?1 and bean.companyId is null and bean.delFlag = false "
            + "order by bean.status desc, bean.createDate desc")
    Page<ProjectUser> findByUserIdAndCompanyIdIsNullAndDelFlagFalse(Long userId, Pageable pageable);

    @Query("select bean from ProjectUser bean where bean .userId = ?1 and bean.companyId is null and bean.project.name like ?2 and bean.delFlag = false "
            + "order by bean.status desc, bean.createDate desc")
    Page<ProjectUser> findByUserIdAndCompanyIdIsNullAndProjectNameLikeAndDelFlagFalse(Long userId, String projectName,Pageable pageable);


    /**
     * Lists every live member of one company project.
     */
    List<ProjectUser> findByCompanyIdAndProjectIdAndDelFlagFalse(Long currentCompany, Long projectId);

    ProjectUser findByCompanyIdAndUserIdAndProjectIdAndDelFlagFalse(Long currentCompany, Long userId, Long projectId);

    ProjectUser findByCompanyIdIsNullAndUserIdAndProjectIdAndDelFlagFalse(Long userId, Long projectId);

    ProjectUser findByUserIdAndProjectIdAndDelFlagFalse(Long userId, Long projectId);

    /**
     * A native query that returns only the membership id instead of the entity.
     */
    @Query(value ="select id from tlf_project_user where user_id = ?1 and project_id = ?2 and del_flag = false ",nativeQuery = true)
    Long findByUserIdAndProjectId(Long userId, Long projectId);

    List<ProjectUser> findByCompanyIdIsNullAndProjectIdAndDelFlagFalse(Long projectId);

    List<ProjectUser> findByCompanyIdAndDelFlagFalse(Long companyId);

    List<ProjectUser> findByUserIdAndCompanyIdAndDelFlagFalse(Long userId, Long companyId);

    /**
     * A single-result query: more than one live row of that type in the project makes Spring Data
     * raise an error.
     */
    ProjectUser findByProjectIdAndTypeAndDelFlagFalse(Long projectId,String type);

    List<ProjectUser> findByProjectIdAndDelFlagFalse(Long id);

    /**
     * Skips members of the given type and returns the first remaining live member by ascending
     * type, or null if there is none.
     */
    ProjectUser findFirstByProjectIdAndTypeNotAndDelFlagFalseOrderByTypeAsc(Long projectId,String type);
}
