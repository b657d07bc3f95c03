-- Dictionary rows that createProject draws a project's colour (color_type) and logo (logo_type) from.
-- Runs on every start, right after schema.sql and before Hibernate's schema update; NOT EXISTS keeps it
-- from adding a row twice.
INSERT INTO tlf_dictionary (type, label_ch, create_date, del_flag)
SELECT v.type, v.label_ch, NOW(), 0 FROM (
    SELECT 'color_type' AS type, '#ffdc2e' AS label_ch
    UNION ALL SELECT 'color_type', '#f1aceb'
    UNION ALL SELECT 'color_type', '#5db2ff'
    UNION ALL SELECT 'color_type', '#69d085'
    UNION ALL SELECT 'color_type', '#ff8c5a'
    UNION ALL SELECT 'logo_type', 'cloud-b'
    UNION ALL SELECT 'logo_type', 'sun-b'
    UNION ALL SELECT 'logo_type', 'star-b'
    UNION ALL SELECT 'logo_type', 'flag-b'
) v
WHERE NOT EXISTS (SELECT 1 FROM tlf_dictionary d WHERE d.type = v.type AND d.label_ch = v.label_ch);
