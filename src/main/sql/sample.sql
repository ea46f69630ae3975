-- A small class to try the application with. Load it after schema.sql.
INSERT INTO classes VALUES (1, 'Calculus I');

INSERT INTO user_profiles (id, uid, givenname, sn, userpassword, email, cn, student_id) VALUES
    (1, 'alice', 'Alice', 'Adams', 'alice', 'alice@localhost', 'Alice Adams', 'S1001'),
    (2, 'bob', 'Bob', 'Brown', 'bob', 'bob@localhost', 'Bob Brown', 'S1002'),
    (3, 'carol', 'Carol', 'Clark', 'carol', 'carol@localhost', 'Carol Clark', 'S1003'),
    (10, 'proctor', 'Pat', 'Proctor', 'secret', 'proctor@localhost', 'Pat Proctor', NULL);
INSERT INTO user_classes VALUES (1, 1, 1), (2, 1, 1), (3, 1, 1), (10, 1, 2);

INSERT INTO assignment (id, classid, name, totalpoints, lastmodified, mode, exittext, address,
    emailnotified) VALUES
    (1, 1, 'Midterm', 10, '2026-09-01', 2, 'Thank you for taking the midterm.',
     'instructor@localhost', TRUE),
    (2, 1, 'Practice Quiz', 4, '2026-09-01', 0, 'Keep practising.', 'instructor@localhost', FALSE);
INSERT INTO assignment_class VALUES (1, 1), (2, 1);
INSERT INTO assignment_question VALUES
    (1, 0, 0, 2, 'Differentiate x^2.'), (1, 0, 1, 3, 'Integrate 2x.'),
    (1, 1, 0, 5, 'Find the limit of sin(x)/x at 0.'), (2, 0, 0, 4, 'Simplify (x^2-1)/(x-1).');

INSERT INTO testrecord (id, assignmentid, userid, active, duration, fullygraded, ispassfail, start,
    score, mode, proctor, lastquestionworked, gradetype, passingscore, classid) VALUES
    (1, 1, 1, FALSE, 1800000, TRUE, FALSE, '2026-10-01 09:00', 6, 2, 10, 2, 0, 0, 1),
    (2, 1, 1, FALSE, 1500000, TRUE, FALSE, '2026-11-01 09:00', 8, 2, 10, 2, 0, 0, 1),
    (3, 1, 2, FALSE, 1200000, TRUE, FALSE, '2026-10-05 10:00', 9, 2, 10, 2, 0, 0, 1),
    (4, 1, 2, FALSE, 2400000, TRUE, FALSE, '2026-11-05 10:00', 3, 2, 10, 2, 0, 0, 1),
    (5, 1, 1, TRUE, 0, FALSE, FALSE, '2026-12-01 09:00', 0, 2, 0, 2, 0, 0, 1),
    (6, 2, 3, TRUE, 0, FALSE, FALSE, '2026-12-02 09:00', 0, 0, 0, 0, 0, 0, 1);
SELECT setval('testrecord_id_seq', 6);
INSERT INTO answersheetitem (testrecordid, qugroup, quref, grade) VALUES
    (1, 0, 0, 1), (1, 0, 1, 3), (1, 1, 0, 2),
    (2, 0, 0, 2), (2, 0, 1, 1), (2, 1, 0, 5),
    (3, 0, 0, 2), (3, 0, 1, 3), (3, 1, 0, 4),
    (4, 0, 0, 0), (4, 0, 1, 2), (4, 1, 0, 1),
    (5, 0, 0, 2), (5, 0, 1, 2), (5, 1, 0, 3),
    (6, 0, 0, 4);
