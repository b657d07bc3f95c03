/*
 * Spring Data JPA repository for Company rows. Soft-deleted rows carry delFlag true, and top-level
 * companies have a null parentId while nested units point upward through parentId and the
 * parentIds path. Derived finders that return one Company give null when nothing matches and fail
 * when several rows match.
 */
package com.ym.tlifang.dao.company;

import com.ym.tlifang.company.Company;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface CompanyDao extends BaseDao<Company> {

	Company findByIdAndDelFlagFalse(Long id);

	Company findByIdAndDelFlagAndParentId(Long id,Boolean del,Long parentId);

	Company findByIdAndDelFlag(Long id,Boolean del);
	
    /**
     * Counts, rather than fetching, the live top-level companies owned by ownerId, giving 0 when
     * the owner has none.
     */
    @Query(value = "select count(t.id) from tlf_company t WHERE t.owner_id = ?1 AND t.parent_id is NULL AND t.del_flag = 0",nativeQuery = true)
    int findByOwnerIdAndParentId(Long ownerId);
	
 	Company findByIdAndParentId(Long id, Long parentId);
 	
 	List<Company> findByParentIdsLikeAndDelFlagFalse(String parentIds);

	Company findByNameAndParentId(String name,Long parentId);

	Company findByMongodbId(String mongodbId);

	List<Company> findByParentIdNullAndDelFlagFalse();

	@Query("select bean.id from Company bean where bean.parentId is null and bean.delFlag = false ")
	List<Long> findCompanyIds();

	Company findByOwnerIdAndIdAndDelFlagFalse(Long ownerId, Long id);

	List<Company> findByParentIdsLikeAndOwnerIdAndDelFlagFalse(String parentIds,Long ownerId);

	List<Company> findByParentIdAndDelFlagFalse(Long parentId);
	
	@Query("SELECT a.id,a.name FROM Company a where a.id in (?1) and a.delFlag = 0")
	List<Object[]> findByIdIn(List<Long> companyIdList);
}
