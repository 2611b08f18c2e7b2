-- The sample database of the sample reports. The connection "sample" in datasource.xml runs this
-- script (H2 INIT=RUNSCRIPT) each time it opens a connection, so it only fills an empty table.
CREATE TABLE IF NOT EXISTS SALES (
    ID INT PRIMARY KEY,
    REGION VARCHAR(20) NOT NULL,
    PRODUCT VARCHAR(20) NOT NULL,
    AMOUNT INT NOT NULL
);

-- 120 sales: the regions and products in turn, amounts between 10 and 99.
INSERT INTO SALES (ID, REGION, PRODUCT, AMOUNT)
SELECT X,
       ARRAY['East', 'West', 'North', 'South'][MOD(X, 4) + 1],
       ARRAY['Apple', 'Pear', 'Plum'][MOD(X, 3) + 1],
       10 + MOD(X * 37, 90)
FROM SYSTEM_RANGE(1, 120)
WHERE NOT EXISTS (SELECT 1 FROM SALES);
