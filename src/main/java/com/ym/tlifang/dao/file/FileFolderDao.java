/*
 * Reads and maintains folders owned by a key (keyId plus a type string), nested through parentId
 * and a parentIds path string. Native queries return raw Object rows that add the folder admin's
 * id, avatar and name from the power_type 0 row, plus the calling user's power type.
 * updateParentIdsById rewrites the path.
 */
package com.ym.tlifang.dao.file;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.file.FileFolderEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface FileFolderDao extends BaseDao<FileFolderEntity>{
	 
	FileFolderEntity findByIdAndDelFlag(Long id,Boolean delFlag);
	
	FileFolderEntity findByNameAndDelFlag(String name, Boolean delFlag);
	
	FileFolderEntity findByNameAndParentIdAndDelFlag(String name,Long parentId,Boolean delFlag);
	
	List<FileFolderEntity> findByParentIdsLikeAndDelFlag(String parentIds, Boolean delFlag);

	/**
	 * Lists the live children of parentId. The admin and power subqueries read folder ?3 and,
	 * unlike the file queries, do not check the admin user's del_flag. Each subquery must return
	 * at most one row or the query fails.
	 */
	@Query(value = "SELECT a.id,a.`name`,a.type,a.key_id,a.parent_id,a.create_date,(SELECT b.id FROM tlf_file_folder_power a LEFT JOIN tlf_user b on a.user_id = b.id WHERE file_folder_id = ?3 AND power_type = 0) AS admin_id,(SELECT b.`avatar` FROM tlf_file_folder_power a LEFT JOIN tlf_user b on a.user_id = b.id WHERE file_folder_id = ?3 AND power_type = 0) AS admin_avatar,(SELECT b.`name` FROM tlf_file_folder_power a LEFT JOIN tlf_user b on a.user_id = b.id WHERE file_folder_id = ?3 AND power_type = 0) AS admin_name,(SELECT power_type FROM tlf_file_folder_power WHERE user_id = ?2 AND file_folder_id = ?3) AS power_type FROM tlf_file_folder a WHERE a.del_flag = 0 AND a.parent_id = ?1",nativeQuery = true)
	List<Object> findByParentIdAndUserIdAndDelFlag(Long parentId, Long userId, Long fileFolderId);


	List<FileFolderEntity> findByParentIdAndDelFlagFalse(Long parentId);

	/**
	 * Returns folder ?2 only when user ?1 holds a power row on it, because the WHERE on b makes
	 * the left join act as an inner join. Several power rows for that user make the call fail.
	 */
	@Query(value = "SELECT a.* FROM tlf_file_folder a LEFT JOIN tlf_file_folder_power b ON a.id = b.file_folder_id WHERE a.id = ?2 AND b.user_id = ?1 AND a.del_flag = FALSE",nativeQuery = true)
	FileFolderEntity findByUserIdAndKeyIdAndType(Long userId,Long folderId);
	
	FileFolderEntity findByIdAndParentIdAndDelFlag(Long id,Long parentId,Boolean delFlag);


	/**
	 * Because b, c and d are filtered in the WHERE, any folder without a live admin user or
	 * without a power row for userId is excluded. A folder with several admin rows yields several
	 * rows.
	 */
	@Query(value = "SELECT a.id,a.name,a.type,a.key_id,a.parent_id,a.create_date,c.id AS userId,c.avatar AS userAvatar,c.`name`as userName,d.power_type from tlf_file_folder a LEFT JOIN tlf_file_folder_power b ON a.id = b.file_folder_id LEFT JOIN tlf_user c ON b.user_id = c.id LEFT JOIN tlf_file_folder_power d ON a.id = d.file_folder_id WHERE a.del_flag = 0 AND c.del_flag = 0 AND a.type = ?3 AND a.key_id = ?2 and a.parent_id = ?4 and b.power_type = 0 and d.user_id = ?1",nativeQuery = true)
	List<Object> findByKeyIdAndTypeAndParentIdAndDelFlag(Long userId, Long keyId,String type, Long parentId);

	List<FileFolderEntity> findByKeyIdAndTypeAndParentIdAndDelFlagFalse (Long keyId,String type,Long parentId);

	FileFolderEntity findByKeyIdAndTypeAndParentIdAndNameAndDelFlag (Long keyId,String type,Long parentId,String name,Boolean del);


	@Query("select bean.name from FileFolderEntity bean where bean.keyId = ?1 and bean.type = ?2 and bean.parentId = ?3 and bean.delFlag = false ")
	List<String> findNameByKeyIdAndTypeAndParentId(Long keyId, String type, Long parentId);

    FileFolderEntity findByMongodbId(String mongodbId);

	/**
	 * clearAutomatically empties the persistence context after the bulk update, so later reads
	 * reload parentIds instead of returning a stale cached entity.
	 */
	@Transactional
	@Modifying(clearAutomatically = true)
	@Query("update FileFolderEntity set parentIds =?2 where id =?1")
	void updateParentIdsById(Long id, String parentIds);

	/**
	 * Unlike the file search, folder ?2 itself is not matched, only folders whose parent_ids fits
	 * ?1. The value ?2 feeds only the admin and power columns.
	 */
	@Query(value = "SELECT a.id,a.`name`,a.type,a.key_id,a.parent_id,a.create_date,(SELECT b.id FROM tlf_file_folder_power a LEFT JOIN tlf_user b ON a.user_id = b.id WHERE a.file_folder_id = ?2 AND a.power_type = 0 and b.del_flag = 0) AS adminId,(SELECT b.avatar FROM tlf_file_folder_power a LEFT JOIN tlf_user b ON a.user_id = b.id WHERE a.file_folder_id = ?2 AND a.power_type = 0 and  b.del_flag = 0) AS adminAvatar,(SELECT b.`name` FROM tlf_file_folder_power a LEFT JOIN tlf_user b ON a.user_id = b.id WHERE a.file_folder_id = ?2 AND a.power_type = 0 and b.del_flag=0) AS adminName,(SELECT power_type FROM tlf_file_folder_power WHERE file_folder_id = ?2 AND user_id = ?4) AS powerType FROM tlf_file_folder a WHERE a.parent_ids LIKE ?1 AND a.`name` LIKE ?3 AND a.del_flag = 0",nativeQuery = true)
	List<Object> findFileFolderByRootParentIdAndName(String parentIds, Long fileFolderId, String name, Long userId);

	List<FileFolderEntity> findByKeyIdAndTypeAndNameLikeAndDelFlagFalse(Long keyId, String type, String name);

	/**
	 * Each row holds the root folder id (parent_id 0), the creator id if the creator is still a
	 * live member of the company (type 1) or project (type 2) and null otherwise, and the owner
	 * id. The del_flag test on b drops roots whose company or project is missing or deleted.
	 */
	@Query(value = "SELECT a.id, ( SELECT c.user_id FROM tlf_company_member_info c WHERE c.user_id = a.create_by AND c.company_id = a.key_id AND c.del_flag = 0 ) AS create_by, b.owner_id FROM tlf_file_folder a LEFT JOIN tlf_company b ON a.key_id = b.id WHERE a.parent_id = 0 AND a.type = 1 AND a.del_flag = 0 AND b.del_flag = 0 UNION ALL SELECT a.id, ( SELECT c.user_id FROM tlf_project_user c WHERE c.user_id = a.create_by AND c.project_id = a.key_id AND c.del_flag = 0 ) AS create_by, b.owner_id FROM tlf_file_folder a LEFT JOIN tlf_project b ON a.key_id = b.id WHERE a.parent_id = 0 AND a.type = 2 AND a.del_flag = 0 AND b.del_flag = 0" ,nativeQuery = true)
	List<Object[]> findAllFirstFileFolder();

}
