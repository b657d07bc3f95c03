/*
 * Declares the folder contract: saving folders singly or in lists, and finding them by id, name,
 * parent, stored mongodbId or a keyId and type pair. It also covers building trees and listings
 * for a user, generating folders automatically, and renaming or adding root folders. Folders carry
 * a parentId and a parentIds String, which updateParentIdsById rewrites. Several queries return a
 * Map of String to Object rather than entities, while the tree and rename operations wrap their
 * results in a ResultModel and take a languageType.
 */
package com.ym.tlifang.service.file;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.file.FileFolderEntity;
import com.ym.tlifang.model.file.AddRootFileFolderModel;
import com.ym.tlifang.model.file.UpdateFileFolderNameModel;
import com.ym.tlifang.user.User;
import java.util.List;
import java.util.Map;

/**
 * The public methods of FileFolderServiceImpl, as its Dubbo callers see them.
 */
public interface FileFolderService {

    FileFolderEntity sava(FileFolderEntity entity);

    FileFolderEntity findById(Long id);

    FileFolderEntity findByName(String name);

    FileFolderEntity findByNameAndParentId(String name, Long parentId);

    List<FileFolderEntity> findByChilder(Long parentId);

    /**
     * Takes a String here, unlike the Long parentId of the neighbouring lookups.
     */
    List<FileFolderEntity> findByParentIdsLike(String parentId);

    List<FileFolderEntity> findByParentIdAndDelFlag(Long parentId);

    FileFolderEntity findByKeyIdAndTypeAndParentIdAndName(Long keyId, String type, Long parentId, String name);

    List<String> findNameByKeyIdAndTypeAndParentId(Long keyId, String type, Long parentId);

    void autoGenerateFolder(Long keyId, String type, Long userId, String status, String languageType);

    /**
     * Takes both a parentId and a rootParentId along with the user, so both levels must be
     * supplied.
     */
    Map<String, Object> findMapByKeyIdAndTypeAndParentId(User user, Long keyId, String type, Long parentId, Long rootParentId);

    ResultModel<Map<String, Object>> getFileAndFolderInfo(User user, Long keyId, Long parentId, String type, String languageType);

    FileFolderEntity findByIdAndParentId(Long id, Long parentId, Boolean delFlag);

    ResultModel<List<FileFolderEntity>> fileFolderTree(Long userId, Long parentId, String languageType);

    ResultModel<List<FileFolderEntity>> folderPersonalTree(Long userId, Long keyId, String type, String languageType);

    FileFolderEntity findByMongodbId(String mongodbId);

    void updateParentIdsById(Long id, String parentIds);

    Map<String, Object> findByRootParentIdAndName(Long rootParentId, String name, Long userId);

    /**
     * Declares a checked Exception and returns a raw ResultModel, so callers must handle the
     * exception and cast the payload themselves.
     */
    ResultModel addRootFileFolder(AddRootFileFolderModel addRootFileFolderModel, String languageType) throws Exception;

    ResultModel<FileFolderEntity> newUpdateFileFolder(Long userId, UpdateFileFolderNameModel updateFileFolderNameModel, String languageType);

    Map<String, Object> findByKeyIdAndTypeAndName(Long keyId, String type, String name);

    List<FileFolderEntity> findByKeyIdAndTypeAndNameLike(Long keyId, String type, String name);

    List<FileFolderEntity> saveList(List<FileFolderEntity> fileFolderEntities);

    /**
     * Returns untyped Object arrays, so callers depend on the element order the implementation
     * produces.
     */
    List<Object[]> findAllFirstFileFolder();
}
