-- The PostgreSQL schema of the assessment application. Loading it drops and recreates every table.
DROP TABLE IF EXISTS answersheetitem, assignment_question, testrecord, user_classes,
    assignment_class, assignment, user_profiles, classes CASCADE;

CREATE TABLE classes (id bigint PRIMARY KEY, name varchar(255) NOT NULL);

CREATE TABLE user_profiles (id bigint PRIMARY KEY, uid varchar(64) NOT NULL UNIQUE,
    givenname varchar(64), sn varchar(64), userpassword varchar(64), email varchar(255),
    lastlogin timestamp, cn varchar(128), mi varchar(8), student_id varchar(32),
    challenge varchar(255), response varchar(255), disabled smallint DEFAULT 0,
    validated smallint DEFAULT 1, deleted smallint DEFAULT 0);

-- roleid: 1 student, 2 proctor
CREATE TABLE user_classes (userid bigint, classid bigint, roleid smallint,
    PRIMARY KEY (userid, classid));

-- mode: 0 practice, 1 homework, 2 proctored (Assignment.Mode)
CREATE TABLE assignment (id bigint PRIMARY KEY, classid bigint, "name" varchar(255),
    weighting double precision DEFAULT 1, totalpoints double precision DEFAULT 0,
    lastmodified timestamp, mode int DEFAULT 0, exittext text,
    feedbackdelayed boolean DEFAULT FALSE, commentpolicy int DEFAULT 0, answerpolicy int DEFAULT 0,
    gradereported boolean DEFAULT TRUE, restrictfeedbackdate timestamp, address varchar(255),
    emailnotified boolean DEFAULT FALSE);

CREATE TABLE assignment_class (assignmentid bigint, classid bigint,
    PRIMARY KEY (assignmentid, classid));

-- the questions of an assignment, numbered from 0 within each question group
CREATE TABLE assignment_question (assignmentid bigint, qugroup int, quref int, weighting int,
    question text, PRIMARY KEY (assignmentid, qugroup, quref));

CREATE TABLE testrecord (id bigserial PRIMARY KEY, assignmentid bigint, userid bigint,
    active boolean, duration bigint, fullygraded boolean, ispassfail boolean, edited timestamp,
    expiry timestamp, lastaction timestamp, start timestamp, score double precision, mode int,
    proctor bigint, gradeproperties bytea, remoteaddress varchar(64), lastquestionworked int,
    gradetype int, passingscore int, classid bigint);

-- the answer sheet of a test record: one graded item per question
CREATE TABLE answersheetitem (testrecordid bigint REFERENCES testrecord(id) ON DELETE CASCADE,
    qugroup int, quref int, grade double precision, response text,
    PRIMARY KEY (testrecordid, qugroup, quref));
