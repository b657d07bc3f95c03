/*
 * Reads and updates files that belong to a key (keyId plus a type string) and may sit in a folder,
 * where a null folder_id marks the key's root. Several native queries return raw Object rows that
 * add the folder admin's id, avatar and name from the power row with power_type 0, plus the
 * caller's power type on that folder.
 */
package com.ym.tlifang.dao.file;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.file.FileEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface FileDao extends BaseDao<FileEntity>{
	/**
	 * Columns come back in the listed order, followed by adminId, adminAvatar, adminName and
	 * powerType. Each scalar subquery must yield at most one row, so folder ?3 needs at most one
	 * admin row and one row for the user. Inside the subqueries, alias a names the power table.
	 */
	@Query(value = "SELECT a.id,a.folder_id,a.company_id,a.type,a.key_id,a.size,a.mimetype,a.url,a.download_url,a.`name`,a.cdn_bucket,a.cdn_key,a.content,a.create_date,(SELECT b.id FROM tlf_file_folder_power a LEFT JOIN tlf_user b ON a.user_id = b.id WHERE a.file_folder_id = ?3 AND a.power_type = 0 and b.del_flag = 0) AS adminId,(SELECT b.avatar FROM tlf_file_folder_power a LEFT JOIN tlf_user b ON a.user_id = b.id WHERE a.file_folder_id = ?3 AND a.power_type = 0 and b.del_flag = 0) AS adminAvatar,(SELECT b.`name` FROM tlf_file_folder_power a LEFT JOIN tlf_user b ON a.user_id = b.id WHERE a.file_folder_id = ?3 AND a.power_type = 0 and b.del_flag = 0) AS adminName,(SELECT power_type FROM tlf_file_folder_power WHERE file_folder_id = ?3 AND user_id = ?2) AS powerType FROM tlf_file a WHERE a.del_flag = 0 AND a.folder_id = ?1",nativeQuery = true)
	List<Object> findByFolderIdObject(Long folderId, Long userId,Long fileFolderId);

	List<FileEntity> findByFolderIdAndDelFlagFalseAndCreateBy(Long folderId, Long userId);

	FileEntity findByNameAndFolderIdAndDelFlag(String name,Long fileFolderId,Boolean delFlag);

	/**
	 * The name is matched with LIKE, so the caller controls wildcards. The CASE selects the folder
	 * test: a folderId of 5 matches folder_id = 5, while null matches root files whose folder_id
	 * is null.
	 */
	@Query(value = "select t.* FROM tlf_file t WHERE t.name like ?1 AND t.type = ?3 AND CASE WHEN ?2 is not null then t.folder_id = ?2 ELSE t.folder_id is NULL END AND t.key_id = ?4 AND t.del_flag = FALSE",nativeQuery = true)
	FileEntity findByNameAndFolderIdAndTypeAndKeyIdAndDelFlagFalse(String name, Long folderId, String type,Long keyId);

	@Query(value = "select t.name FROM tlf_file t WHERE t.key_id = ?1 AND t.type = ?2 AND CASE WHEN ?3 is not null then t.folder_id = ?3 ELSE t.folder_id is NULL END AND t.del_flag = FALSE",nativeQuery = true)
	List<String> findNameByKeyIdAndTypeAndParentId(Long keyId, String type, Long folderId);

	FileEntity findByIdAndDelFlag(Long id,Boolean del);

	List<FileEntity> findByKeyIdAndTypeAndFolderIdIsNullAndDelFlagFalse(Long keyId, String type);

	FileEntity findByKeyIdAndTypeAndNameAndFolderIdIsNullAndDelFlag (Long keyId, String type, String name,Boolean delFlag);

	/**
	 * Adds the sizes of live files to the sizes of live enclosures for the company. IFNULL turns
	 * an empty sum into 0, so files of 100 and 200 with no enclosures give 300.
	 */
	@Query(value = "select IFNULL(sum(f.size),0)+(IFNULL((select sum(e.size) from tlf_enclosure e where e.company_id = :companyId and e.del_flag = 0),0)) as size from tlf_file f where f.company_id = :companyId and f.del_flag = 0", nativeQuery = true)
	Integer findCompanyIdCountFileSize(@Param("companyId") Long companyId);

	FileEntity findByMongodbId(String mongodbId);

    /**
     * Searches files in folder ?2 or in any folder whose parent_ids matches pattern ?1, using ?3
     * as the name pattern. The admin and power columns come from folder ?2 and user ?4.
     */
    @Query(value = "SELECT a.id,a.folder_id,a.company_id,a.type,a.key_id,a.size,a.mimetype,a.url,a.download_url,a.`name`,a.cdn_bucket,a.cdn_key,a.content,a.create_date,(SELECT b.id FROM tlf_file_folder_power a LEFT JOIN tlf_user b ON a.user_id = b.id WHERE a.file_folder_id = ?2 AND a.power_type = 0 and b.del_flag = 0) AS adminId,(SELECT b.avatar FROM tlf_file_folder_power a LEFT JOIN tlf_user b ON a.user_id = b.id WHERE a.file_folder_id = ?2 AND a.power_type = 0 and b.del_flag = 0) AS adminAvatar,(SELECT b.`name` FROM tlf_file_folder_power a LEFT JOIN tlf_user b ON a.user_id = b.id WHERE a.file_folder_id = ?2 AND a.power_type = 0 and b.del_flag = 0) AS adminName,(SELECT power_type FROM tlf_file_folder_power WHERE file_folder_id = ?2 AND user_id = ?4) AS powerType FROM tlf_file a LEFT JOIN tlf_file_folder b ON a.folder_id = b.id WHERE(b.parent_ids LIKE ?1 OR b.id = ?2)AND a.`name` LIKE ?3 AND a.del_flag = 0" ,nativeQuery = true)
    List<Object> findByRootParentIdAndNameLike(String parentIds, Long fileFolderId, String name,Long userId);

    Integer countNameByKeyIdAndTypeAndFolderIdAndDelFlagFalseAndNameLike(Long keyId, String type, Long folderId, String name);

    List<FileEntity> findByFolderIdAndDelFlagFalse(Long folderId);


    List<FileEntity> findByKeyIdAndTypeAndNameLikeAndDelFlagFalse(Long keyId, String type, String name);

    /**
     * Yields each distinct company, type and key triple that has root-level files, leaving out
     * type 3 and rows without a company. The triples line up with the last three arguments of
     * updateByKey.
     */
    @Query(value = "SELECT DISTINCT company_id,type,key_id FROM `tlf_file` WHERE folder_id is NULL AND company_id is not NULL and type !=3" , nativeQuery = true)
	List<Object[]> findByCompanyIdNotNullAndFolderIdIsNuLL();

    /**
     * Moves only the root-level files of one key into folderId and returns the number of rows
     * changed. Files already in a folder are left where they are.
     */
    @Modifying
    @Query(value = "UPDATE tlf_file SET folder_id = ?1 WHERE company_id = ?2 and type= ?3 and key_id = ?4 and  folder_id is null" , nativeQuery = true)
	int updateByKey(Long folderId, Long companyId, String type, Long keyId);

}
