-- The catalogue the app ships with; the build turns it into the asset rallelor.db.
PRAGMA user_version = 9;

CREATE TABLE ALBUM (
    _id INTEGER PRIMARY KEY,
    TITLE TEXT, TITLE_HI TEXT, YEAR TEXT,
    COMPANY TEXT, COMPANY_HI TEXT, LABEL TEXT, LABEL_HI TEXT,
    ARTIST TEXT, ARTIST_HI TEXT, COMPOSER TEXT, COMPOSER_HI TEXT, LYRICS TEXT, LYRICS_HI TEXT,
    ALBUM_GROUP TEXT, ALBUM_GROUP_HI TEXT, CATEGORY TEXT, CATEGORY_HI TEXT,
    AUDIO INTEGER DEFAULT 0, VIDEO INTEGER DEFAULT 0, LIKES INTEGER DEFAULT 0,
    CREATED TEXT, OBJ_STATE INTEGER DEFAULT 1, VERSION INTEGER DEFAULT 1,
    FAVORITE INTEGER DEFAULT 0, LAST_PLAYED TEXT
);

CREATE TABLE TRACK (
    _id INTEGER PRIMARY KEY,
    ALBUM INTEGER, DISPLAY_ORDER INTEGER,
    TITLE TEXT, TITLE_HI TEXT, ARTIST TEXT, ARTIST_HI TEXT,
    DURATION INTEGER, ADAPTIVE_CONTENT INTEGER DEFAULT 0, OBJ_TYPE TEXT,
    VERSION INTEGER DEFAULT 1, OBJ_STATE INTEGER DEFAULT 1,
    FAVORITE INTEGER DEFAULT 0, LAST_POSITION INTEGER DEFAULT 0, LAST_PLAYED TEXT
);

INSERT INTO ALBUM (_id, TITLE, TITLE_HI, YEAR, COMPANY, COMPANY_HI, LABEL, LABEL_HI, ARTIST, ARTIST_HI,
    COMPOSER, COMPOSER_HI, LYRICS, LYRICS_HI, ALBUM_GROUP, ALBUM_GROUP_HI, CATEGORY, CATEGORY_HI,
    AUDIO, VIDEO, LIKES, CREATED, VERSION) VALUES
(1, 'Morning Ragas', 'सुबह के राग', '2015', 'Sur Records', 'सुर रिकॉर्ड्स', 'Sur', 'सुर',
    'Asha Rao, Vikram Joshi', 'आशा राव, विक्रम जोशी', 'Vikram Joshi', 'विक्रम जोशी', 'Meera Devi', 'मीरा देवी',
    'Ragas', 'राग', 'Classical', 'शास्त्रीय', 1, 0, 12, '2015-03-01', 1),
(2, 'Evening Bhajans', 'संध्या भजन', '2017', 'Sur Records', 'सुर रिकॉर्ड्स', 'Sur', 'सुर',
    'Meera Devi', 'मीरा देवी', 'Ravi Kumar', 'रवि कुमार', 'Meera Devi', 'मीरा देवी',
    'Bhajans', 'भजन', 'Devotional', 'भक्ति', 1, 1, 5, '2017-06-10', 1),
(3, 'Temple Live', 'मंदिर लाइव', '2019', 'Dhun Films', 'धुन फ़िल्म्स', 'Dhun', 'धुन',
    'Ravi Kumar', 'रवि कुमार', 'Ravi Kumar', 'रवि कुमार', 'Anil Shah', 'अनिल शाह',
    'Live', 'लाइव', 'Devotional', 'भक्ति', 0, 1, 3, '2019-01-20', 1),
(4, 'Folk Stories', 'लोक कथाएँ', '2020', 'Dhun Films', 'धुन फ़िल्म्स', 'Dhun', 'धुन',
    'Asha Rao', 'आशा राव', 'Anil Shah', 'अनिल शाह', 'Anil Shah', 'अनिल शाह',
    'Folk', 'लोक', 'Folk', 'लोक', 1, 0, 0, date('now', '-20 day'), 1),
(5, 'Village Songs', 'गाँव के गीत', '2021', 'Sur Records', 'सुर रिकॉर्ड्स', 'Sur', 'सुर',
    'Vikram Joshi', 'विक्रम जोशी', 'Vikram Joshi', 'विक्रम जोशी', 'Meera Devi', 'मीरा देवी',
    'Folk', 'लोक', 'Folk', 'लोक', 1, 1, 7, date('now', '-5 day'), 1),
(7, 'Old Recital', 'पुराना गायन', '2001', 'Sur Records', 'सुर रिकॉर्ड्स', 'Sur', 'सुर',
    'Vikram Joshi', 'विक्रम जोशी', 'Vikram Joshi', 'विक्रम जोशी', 'Meera Devi', 'मीरा देवी',
    'Ragas', 'राग', 'Classical', 'शास्त्रीय', 1, 0, 1, '2001-02-02', 1);

INSERT INTO TRACK (_id, ALBUM, DISPLAY_ORDER, TITLE, TITLE_HI, ARTIST, ARTIST_HI, DURATION,
    ADAPTIVE_CONTENT, OBJ_TYPE, VERSION) VALUES
(101, 1, 1, 'Raga Bhairav', 'राग भैरव', 'Asha Rao', 'आशा राव', 240, 0, 'AUDIO', 1),
(102, 1, 2, 'Raga Todi', 'राग तोड़ी', 'Vikram Joshi', 'विक्रम जोशी', 300, 0, 'AUDIO', 1),
(103, 1, 3, 'Raga Lalit', 'राग ललित', 'Asha Rao, Vikram Joshi', 'आशा राव, विक्रम जोशी', 180, 0, 'AUDIO', 1),
(201, 2, 1, 'Aarti', 'आरती', 'Meera Devi', 'मीरा देवी', 200, 0, 'AUDIO', 1),
(202, 2, 2, 'Kirtan', 'कीर्तन', 'Meera Devi', 'मीरा देवी', 260, 0, 'AUDIO', 1),
(203, 2, 3, 'Aarti Video', 'आरती वीडियो', 'Meera Devi', 'मीरा देवी', 200, 1, 'VIDEO', 1),
(301, 3, 1, 'Temple Dawn', 'मंदिर की सुबह', 'Ravi Kumar', 'रवि कुमार', 320, 1, 'VIDEO', 1),
(302, 3, 2, 'Temple Dusk', 'मंदिर की शाम', 'Ravi Kumar', 'रवि कुमार', 280, 0, 'VIDEO', 1),
(401, 4, 1, 'River Tale', 'नदी की कथा', 'Asha Rao', 'आशा राव', 210, 0, 'AUDIO', 1),
(402, 4, 2, 'Mother''s Lullaby', 'माँ की लोरी', 'Asha Rao', 'आशा राव', 150, 0, 'AUDIO', 1),
(501, 5, 1, 'Harvest Song', 'फ़सल का गीत', 'Vikram Joshi', 'विक्रम जोशी', 190, 0, 'AUDIO', 1),
(502, 5, 2, 'Harvest Dance', 'फ़सल का नृत्य', 'Vikram Joshi', 'विक्रम जोशी', 190, 0, 'VIDEO', 1),
(701, 7, 1, 'Raga Malkauns', 'राग मालकौंस', 'Vikram Joshi', 'विक्रम जोशी', 250, 0, 'AUDIO', 1);
