/*
 * Declares the file contract: saving files, and finding them by id, name, folder, stored mongodbId
 * or a keyId and type pair. It also declares the add, rename, update, move, modify and delete
 * operations, some of which act on arrays of file and folder ids. Those operations take the acting
 * user or user id plus a languageType, and answer with a ResultModel. Further members cover a
 * repeat-name check that returns a String, a size figure per company, and bulk saving and updating
 * of FileFolderEntity lists.
 */
package com.ym.tlifang.service.file;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.file.FileEntity;
import com.ym.tlifang.file.FileFolderEntity;
import com.ym.tlifang.model.file.NewMoveFileAndFolderModel;
import com.ym.tlifang.model.file.UpdateFileNameModel;
import com.ym.tlifang.user.User;
import java.util.List;

/**
 * The public methods of FileServiceImpl, as its Dubbo callers see them.
 */
public interface FileService {

    FileEntity sava(FileEntity entity);

    List<Object> findByFolderIdObject(Long folderId, Long userId, Long rootParentId);

    FileEntity findByNameAndFolderId(String name, Long folderId);

    FileEntity findById(Long id);

    /**
     * Takes dirs before files, while modifyFileAndFileFolder and delPersonalFileAndFileFolder take
     * files first. All of these are Long arrays, so a swapped pair compiles unnoticed.
     */
    ResultModel newDeleteFileAndFileFolder(Long userId, Long[] dirs, Long[] files,Long rootParentId,Long keyId,String type,String languageType);

    ResultModel newMoveFileAndFileFolder(User user, NewMoveFileAndFolderModel newMoveFileAndFolderModel, String languageType);

    /**
     * destDir is a single Long target, passed after the two id arrays.
     */
    ResultModel modifyFileAndFileFolder(Long[] files, Long[] dirs, Long destDir, User currentUser, String languageType);

    List<FileEntity> findByKeyIdAndTypeAndFolderId(Long keyId, String type);

    FileEntity findByKeyIdAndTypeAndName(Long keyId, String type, String name);

    FileEntity findByNameAndFolderIdAndTypeAndKeyId(String name, Long folderId, String type, Long keyId);

    List<String> findNameByKeyIdAndTypeAndParentId(Long keyId, String type, Long folderId);

    Integer findCompanyIdCountFileSize(Long companyId);

    FileEntity findByMongodbId(String mongodbId);

    List<Object> findByRootParentIdAndNameLike(String rootParentIds, Long rootParentId, String name, Long userId);

    /**
     * Answers with a String, not a Boolean, for the given keyId, type, folder and name.
     */
    String repeatFileCheck(Long keyId, String type, Long folderId, String name);

    List<FileEntity> findByFolderId(Long folderId);

    ResultModel<FileEntity> newAddFile(Long userId, Long rootParentId, FileEntity fileEntity, String languageType);

    ResultModel<FileEntity> newUpdateFileName(Long userId, UpdateFileNameModel updateFileNameModel, String languageType);

    ResultModel<FileEntity> newUpdateFile(Long userId,Long rootParentId, FileEntity fileEntity, String languageType);

    List<FileEntity> findByKeyIdAndTypeAndNameLike(Long keyId, String type, String name);

    ResultModel delPersonalFileAndFileFolder(Long[] files, Long[] dirs, String type, Long keyId, User user, String languageType);

    /**
     * Takes no arguments and returns FileFolderEntity records rather than files.
     */
    List<FileFolderEntity> saveAllFold();

    void updateAll(List<FileFolderEntity> fileFolderEntities);
}
