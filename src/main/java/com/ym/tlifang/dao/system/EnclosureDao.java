/*
 * Reads attachment records linked to an owning record through keyId and type, and changes them
 * with native updates. Each update runs transactionally and clears the persistence context
 * afterwards, so later loads see the changed columns rather than cached entities.
 */
package com.ym.tlifang.dao.system;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.system.EnclosureEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface EnclosureDao extends BaseDao<EnclosureEntity> {
    List<EnclosureEntity> findByKeyIdAndTypeAndDelFlag(Long keyId,String type, Boolean flag);

    /**
     * The delFlag value is passed in, so this can fetch deleted or undeleted attachments.
     */
    EnclosureEntity findByIdAndDelFlag(Long id, Boolean flag);

    EnclosureEntity findByMongodbId(String fileId);

    //关联外勤
    @Transactional
    @Modifying(clearAutomatically = true)
    @Query(value = "update tlf_enclosure enclosure set enclosure.key_id =?2 where enclosure.id = ?1", nativeQuery = true)
    void updateEnclosureKeyIdByAttendanceOutsideId(Long id, Long attendanceId);

    /**
     * Soft-deletes every attachment under the key whose type is 1 or 2 by setting del_flag. Other
     * types under the same key are untouched.
     */
    @Transactional
    @Modifying(clearAutomatically = true)
    @Query(value = "update tlf_enclosure  set del_flag = 1 where key_id = ?1 and type in(1,2)", nativeQuery = true)
    void deleteMeetingEnclosure( Long keyId);

    /**
     * Spring Data ignores the word between count and By, so this counts undeleted attachments
     * matching type, key and creator whose name matches the caller's LIKE pattern.
     */
    Integer countNameByTypeAndKeyIdAndCreateByAndDelFlagFalseAndNameLike(String type, Long keyId, Long userId, String similarityName);
}
