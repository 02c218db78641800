<#assign var = model.className?uncap_first>
<template>
    <div>
        <el-button type="primary" @click="$router.push('/${var}Edit')">新增</el-button>
        <el-table :data="list" v-loading="loading">
<#list model.fields as f>
<#if f.showInList!false>
            <el-table-column prop="${f.modelName}" label="${f.remark!f.modelName}"></el-table-column>
</#if>
</#list>
            <el-table-column label="操作">
                <template slot-scope="{ row }">
                    <el-button type="text" @click="$router.push({ path: '/${var}Edit', query: { id: row.id } })">编辑</el-button>
                    <el-button type="text" @click="del(row)">删除</el-button>
                </template>
            </el-table-column>
        </el-table>
        <el-pagination layout="total, prev, pager, next" :total="total" :page-size="size" :current-page="page + 1"
            @current-change="onPage"></el-pagination>
    </div>
</template>
<script>
export default {
    name: '${model.className}List',
    data() {
        return { list: [], total: 0, page: 0, size: 20, loading: false };
    },
    created() {
        this.getData();
    },
    methods: {
        getData() {
            this.loading = true;
            this.$http
                .post('/${var}/all', { page: this.page, size: this.size, sort: 'id,desc', query: {} })
                .then(res => {
                    this.list = res.data.content;
                    this.total = res.data.totalElements;
                })
                .finally(() => (this.loading = false));
        },
        onPage(page) {
            this.page = page - 1;
            this.getData();
        },
        del(row) {
            this.$confirm('删除将无法恢复，确认要删除吗？', '警告', { type: 'warning' })
                .then(() => this.$http.post('/${var}/del/' + row.id))
                .then(() => {
                    this.$message.success('删除成功');
                    this.getData();
                });
        }
    }
};
</script>
