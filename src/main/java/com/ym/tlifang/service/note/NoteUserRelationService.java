package com.ym.tlifang.service.note;

import com.ym.tlifang.note.NoteUserRelation;

/**
 * The public methods of NoteUserRelationServiceImpl, as its Dubbo callers see them.
 */
public interface NoteUserRelationService {

    NoteUserRelation save(NoteUserRelation noteUserRelation);
}
