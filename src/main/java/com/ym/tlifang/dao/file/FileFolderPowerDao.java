/*
 * Manages per-user power rows on folders, each holding a powerType string where 0 marks the folder
 * admin in the native queries. Lookups skip soft-deleted rows, while delFileFolderPower removes
 * rows physically.
 */
package com.ym.tlifang.dao.file;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.file.FileFolderPowerEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface FileFolderPowerDao extends BaseDao<FileFolderPowerEntity> {
 
	List<FileFolderPowerEntity> findByUserIdAndPowerTypeAndDelFlagFalse(Long userId, String powerType);
	
	List<FileFolderPowerEntity> findByUserIdAndPowerTypeNotAndDelFlagFalse(Long userId, String powerType);
	
	FileFolderPowerEntity findByFileFolderIdAndUserIdAndPowerTypeAndDelFlagFalse(Long fileFolderId, Long userId, String powerType);
	
	FileFolderPowerEntity findByIdAndDelFlagFalse(Long id);
	
	/**
	 * Ordering is on the powerType string, so among live rows other than the excluded type, the
	 * lowest value wins. It returns null when no such row remains.
	 */
	FileFolderPowerEntity findFirstByFileFolderIdAndPowerTypeNotAndDelFlagFalseOrderByPowerTypeAsc(Long fileFolderId,String powerType);
	
	/**
	 * The power type that is matched is whatever the second argument holds.
	 */
	@Query("select f from FileFolderPowerEntity f where f.fileFolderId = ?1 and f.powerType = ?2 and f.delFlag=false ")
	FileFolderPowerEntity findByFileFolderIdAndPowerTypeZeroAndDelFlagFalse(Long fileFolderId,String powerType);
	
	@Query(value = "select a.id, a.name, a.avatar from tlf_user a left join tlf_file_folder_power b on b.user_id = a.id where b.file_folder_id = ?1 and b.power_type = 0 and b.del_flag = false",nativeQuery = true)
	List<Object[]> findAdminUserByFileFolderIdAndPowerType(Long fileFolderId);

	List<FileFolderPowerEntity> findByFileFolderIdAndDelFlagFalse(Long fileFolderId);

	@Query(value = "select id, user_id, power_type, file_folder_id, create_by, create_date, update_by, update_date, del_flag from tlf_file_folder_power where file_folder_id=?1 and user_id=?2 and del_flag = false",nativeQuery = true)
	FileFolderPowerEntity findByFileFolderIdAndUserIdAndDelFlagFalse(Long folderId, Long userId);

	/**
	 * Physically deletes the user's live rows on the folder and returns how many were removed.
	 */
	@Modifying
	@Query(value = "delete from tlf_file_folder_power where file_folder_id = ?1 and user_id = ?2 and del_flag = false ",nativeQuery = true)
	int delFileFolderPower(Long folderId, Long userId);

    /**
     * Changes only an existing live row with that id and returns 0 when there is none. It never
     * inserts a row.
     */
    @Modifying
    @Query("update FileFolderPowerEntity set powerType=?3,updateBy = ?2 where id = ?1 and delFlag = false")
    int saveOrUpdateFileFolderPower(Long id, Long userId, String powerType);

    /**
     * Returns the user's id, name and avatar with the power type for each live power row of the
     * folder. The user columns are null when the row's user is absent from tlf_user.
     */
    @Query(value = "SELECT b.id,b.name,b.avatar,f.power_type FROM tlf_file_folder_power f LEFT JOIN (SELECT u.id, u.name,u.avatar FROM tlf_user u WHERE id IN (SELECT p.user_id FROM tlf_file_folder_power p WHERE p.file_folder_id = ?1 AND p.del_flag = FALSE)) b ON f.user_id = b.id WHERE f.file_folder_id = ?1 AND f.del_flag = FALSE",nativeQuery = true)
	List<Object[]> powerUserInfo(Long folderId);
}
