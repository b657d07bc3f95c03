/*
 * Declares the folder-permission contract around FileFolderPowerEntity records. These are saved,
 * looked up by folder id, user id and a power-type String, deleted and updated. One lookup takes
 * the first entry whose type differs from a given one, ordered by type, and another builds admin
 * information for a folder. The larger operations take a save model or the acting user plus a
 * languageType, and answer with a ResultModel.
 */
package com.ym.tlifang.service.file;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.file.FileFolderPowerEntity;
import com.ym.tlifang.model.file.FileFolderAdminInfoModel;
import com.ym.tlifang.model.file.FileFolderPowerInfoReturn;
import com.ym.tlifang.model.file.SaveAddAndDelUserPower;
import com.ym.tlifang.model.file.SaveFileFolderPowerModel;
import com.ym.tlifang.user.User;
import java.util.List;

/**
 * The public methods of FileFolderPowerServiceImpl, as its Dubbo callers see them.
 */
public interface FileFolderPowerService {

    /**
     * Takes a status String in addition to user and power type.
     */
    List<FileFolderPowerEntity> findByUserIdAndPowerTypeAndDelFlagFalse(Long userId, String powerType, String status);

    FileFolderPowerEntity saveEntity(FileFolderPowerEntity fileFolderPowerEntity);

    FileFolderPowerEntity findByFileFolderIdAndUserIdAndPowerTypeAndDelFlagFalse(Long fileFolderId, Long userId, String type);

    FileFolderPowerEntity findFirstByFileFolderIdAndPowerTypeNotAndDelFlagFalseOrderByPowerTypeAsc(Long fileFolderId, String type);

    FileFolderPowerEntity findByFileFolderIdAndPowerTypeZeroAndDelFlagFalse(Long fileFolderId);

    FileFolderAdminInfoModel findAdminUserByFileFolderIdAndPowerType(Long fileFolderId);

    List<FileFolderPowerEntity> findByFileFolderIdAndDelFlagFalse(Long fileFolderId);

    FileFolderPowerEntity findByFileFolderIdAndUserIdAndDelFlagFalse(Long fileFolderId, Long userId);

    Boolean delFileFolderPower(Long fileFolderId, Long userId);

    void deleteFolderPower(Long id);

    int saveOrUpdateFileFolderPower(Long id, Long updateUserId,String type);

    /**
     * Returns a raw ResultModel, as do updateUserPower, exitFileFolder and setFileFolderPower, so
     * callers get no compile-time check of the payload type.
     */
    ResultModel updateUser(Long userId, SaveAddAndDelUserPower saveAddAndDelUserPower, String languageType);

    /**
     * The only method here declared to throw a checked Exception, so every caller must catch or
     * declare it.
     */
    ResultModel updateUserPower(Long userId, SaveFileFolderPowerModel saveFileFolderPowerModel, String languageType) throws Exception;

    ResultModel<FileFolderPowerInfoReturn> userPowerInfo(User user, Long fileFolderId, String languageType);

    ResultModel exitFileFolder(Long userId, Long fileFolderId, String languageType);

    /**
     * Takes no arguments at all, unlike every other operation in this contract.
     */
    ResultModel setFileFolderPower();
}
