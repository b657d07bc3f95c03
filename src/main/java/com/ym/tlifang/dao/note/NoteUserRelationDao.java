/*
 * Exposes only the inherited BaseDao operations for note-user relation entities and adds no
 * queries of its own.
 */
package com.ym.tlifang.dao.note;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.note.NoteUserRelation;

import org.springframework.stereotype.Repository;

@Repository
public interface NoteUserRelationDao extends BaseDao<NoteUserRelation>{


}
